/**
 * 1D Modality Relation.
 */
class ModalRelation {

	/**
	 * The Constant NO_WORLD.
	 */
	public static final int NO_WORLD = 0;

	/**
	 * The Constant NO_ARC.
	 */
	public static final int NO_ARC = 0;

	/**
	 * The Constant GEN_ARC.
	 */
	public static final int GEN_ARC = -1;

	/**
	 * The Constant MOD_K.
	 */
	public static final int MOD_K = 0;

	/**
	 * The Constant MOD_K4.
	 */
	public static final int MOD_K4 = 1;

	/**
	 * The Constant MOD_S4.
	 */
	public static final int MOD_S4 = 2;

	/**
	 * The Constant MOD_K4_3.
	 */
	public static final int MOD_K4_3 = 3;

	/**
	 * The Constant MOD_S4_3.
	 */
	public static final int MOD_S4_3 = 4;

	/**
	 * The Constant MOD_GL.
	 */
	public static final int MOD_GL = 5;

	/**
	 * The Constant MOD_GL_3.
	 */
	public static final int MOD_GL_3 = 6;

	/**
	 * The Constant MOD_Grz.
	 */
	public static final int MOD_Grz = 7;

	/**
	 * The Constant MOD_Grz_3.
	 */
	public static final int MOD_Grz_3 = 8;

	/**
	 * The Constant MOD_REFLEXIVE.
	 */
	public static final int MOD_REFLEXIVE = 1;

	/**
	 * The Constant MOD_TRANSITIVE.
	 */
	public static final int MOD_TRANSITIVE = 2;

	/**
	 * The Constant MOD_IRREFLEXIVE.
	 */
	public static final int MOD_IRREFLEXIVE = 4;

	/**
	 * The Constant MOD_ANTISYMMETRIC.
	 */
	public static final int MOD_ANTISYMMETRIC = 8;

	/**
	 * The Constant MOD_WEAKLY_CONNECTED.
	 */
	public static final int MOD_WEAKLY_CONNECTED = 16;

	/** The Constant MOD_NOETHERIAN. */
	public static final int MOD_NOETHERIAN = 32;

	/**
	 * The modality.
	 */
	private int modality;
	
	/**
	 * The sz.
	 */
	private int sz;
	
	/**
	 * The r.
	 */
	public int[][] R;
	
	/**
	 * The w.
	 */
	private int[] W;

	/**
	 * Instantiates a new modality relation.
	 * 
	 * @param world
	 *            the world
	 */
	public ModalRelation(int[] world) {
		// The array is shared with the owning frame, not copied, so worlds marked there show here.
		// sz stays 1 until reset.
		W = world;
		sz = 1;
		R = new int[W.length][W.length];
		modality = MOD_K;
	}

	/* Modality property */
	/**
	 * Reflexive closure.
	 */
	private void reflexiveClosure() {
		for (int i = 0; i < sz; i++) {
			// Loops go only to present worlds. GEN_ARC (-1) marks them as generated, and toString
			// prints no value for those.
			if (R[i][i] == NO_ARC && W[i] != NO_WORLD) {
				R[i][i] = GEN_ARC;
			}
		}
	}

    /**
     * Transitive closure step.
     * 
     * @return the int
     */
    private int transitiveClosureStep() {
		int count = 0;
		for (int x = 0; x < sz; x++) {
			for (int y = 0; y < sz; y++) {
				for (int z = 0; z < sz; z++) { // Can x = y = z
					// Arcs added in this pass are seen later in the same pass. x = y = z is
					// allowed, so loops pass through.
					if (R[x][y] != NO_ARC && R[y][z] != NO_ARC
							&& R[x][z] == NO_ARC) {
						R[x][z] = GEN_ARC;
						count++;
					}
				}
			}
		}
		return count;
	}

    /**
     * Transitive closure.
     */
    private void transitiveClosure() {
		// The body is empty on purpose: it repeats until a pass adds nothing. There are at most
		// sz^2 arcs, so it ends.
		while (transitiveClosureStep() != 0) {
		}
	}

    /**
     * Reset.
     * 
     * @param sz
     *            the fram size
     */
    public void reset(int sz) {
		// Clears the whole matrix. sz must not exceed W.length, or the checks index past R.
		for (int i = 0; i < W.length; i++) {
			for (int j = 0; j < W.length; j++) {
				R[i][j] = NO_ARC;
			}
		}
		this.sz = sz;
	}

    /**
     * Check.
     * 
     * @param fe
     *            the fe
     * 
     * @return true, if successful
     */
    public boolean check(ModalFrameListener fe) {
		/* apply property closure first */
		if ((modalityType() & MOD_REFLEXIVE) != 0) {
			// The closures change R in place, and their generated arcs stay until reset.
			reflexiveClosure();
		}
		if ((modalityType() & MOD_TRANSITIVE) != 0) {
			// Closure runs before the checks, so a cycle becomes a loop. For example, 1 -> 2 -> 1
			// closes to 1 -> 1, which the irreflexivity check then reports.
			transitiveClosure();
		}
		/* then check validity */
		boolean validity = true;
		if ((modalityType() & MOD_WEAKLY_CONNECTED) != 0) {
			// &= runs every check, so all violations reach fe.
			validity &= checkWeaklyConnected(fe);
		}
		if ((modalityType() & MOD_IRREFLEXIVE) != 0) {
			validity &= checkIrreflexive(fe);
		}
		if ((modalityType() & MOD_ANTISYMMETRIC) != 0) {
			validity &= checkAntisymmetric(fe);
		}
		return validity;
	}

    /**
     * Check weakly connected.
     * 
     * @param fe
     *            the fe
     * 
     * @return true, if successful
     */
    private boolean checkWeaklyConnected(ModalFrameListener fe) {
		boolean propertyValid = true;
		for (int x = 0; x < sz; x++) {
			for (int y = 0; y < sz; y++) {
				// z <= y visits each unordered pair once, and y != z drops the pair of a world
				// with itself.
				for (int z = 0; z <= y; z++) {
					// Not valid if x sees distinct y and z that are unrelated
					if (R[x][y] != NO_ARC && R[x][z] != NO_ARC
							&& R[y][z] == NO_ARC && y != z
							&& R[z][y] == NO_ARC) {
						propertyValid = false;
						// fe may be null here, in which case only the result is returned.
						if (fe != null) {
							fe.propertyViolated(ModalRelation.MOD_WEAKLY_CONNECTED,
									new ModalFrameViolation(x, y, x, z));
						}
						// keep going to report every violation
					}
				}
			}
		}
		return propertyValid;
	}

    /**
     * Check irreflexive.
     * 
     * @param fe
     *            the fe
     * 
     * @return true, if successful
     */
    private boolean checkIrreflexive(ModalFrameListener fe) {
		boolean propertyValid = true;
		for (int x = 0; x < sz; x++) {
			if (R[x][x] != NO_ARC) {
				propertyValid = false;
				if (fe != null) {
					fe.propertyViolated(ModalRelation.MOD_IRREFLEXIVE,
							new ModalFrameViolation(x, x));
				}
			}
		}
		return propertyValid;
	}

    /**
     * Check antisymmetric.
     * 
     * @param fe
     *            the fe
     * 
     * @return true, if successful
     */
    private boolean checkAntisymmetric(ModalFrameListener fe) {
		boolean propertyValid = true;
		for (int x = 0; x < sz; x++) {
			// y <= x visits each pair once, and x != y ignores loops.
			for (int y = 0; y <= x; y++) {
				if (R[x][y] != NO_ARC && R[y][x] != NO_ARC && x != y) {
					propertyValid = false;
					if (fe != null) {
						fe.propertyViolated(ModalRelation.MOD_ANTISYMMETRIC,
								new ModalFrameViolation(x, y, y, x));
					}
					// keep going to report every violation
				}
			}
		}
		return propertyValid;
	}
	
	/* Miscellaneous methods */
	/**
	 * Modality name.
	 * 
	 * @return the string
	 */
	public String modalityName() {
		return modalityNames[modality];
	}

	/**
	 * Modality type.
	 * 
	 * @return the int
	 */
	public int modalityType() {
		// modalityFlags is indexed in step with modalityNames, so both tables must keep the same
		// order.
		return modalityFlags[modality];
	}

	/**
	 * Sets the modality.
	 * 
	 * @param name
	 *            the name
	 * 
	 * @return the int
	 */
	public int setModality(String name) {
		// When no name matches, the result is -1 and the current modality is left unchanged.
		for (int i = 0; i < modalityNames.length; i++) {
			if (name.equals(modalityNames[i])) {
				modality = i;
				return i;
			}
		}
		return -1;
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(modalityName()).append("-frame\n");
		// Lists arcs over the full W.length, not just sz. Arcs given by the user show their value
		// as "(@n)".
		for (int x = 0; x < W.length; x++) {
			for (int y = 0; y < W.length; y++) {
				if (R[x][y] != NO_ARC) {
					buf.append(x).append(" -> ").append(y);
					if (R[x][y] != GEN_ARC) {
						buf.append(" (@").append(R[x][y])
								.append(") ");
					}
					buf.append("\n");
				}
			}
		}
		return buf.toString();
	}

	/**
	 * The Constant modalityNames.
	 */
	final public static String[] modalityNames = { "K", "K4", "K4.3", "S4",
			"S4.3", "GL", "GL.3", "Grz", "Grz.3" };

	/**
	 * The Constant modalityFlags.
	 */
	private final static int[] modalityFlags = {
			0, // K
			MOD_TRANSITIVE, // K4
			MOD_TRANSITIVE | MOD_WEAKLY_CONNECTED, // K4.3
			MOD_REFLEXIVE | MOD_TRANSITIVE, // S4
			MOD_REFLEXIVE | MOD_TRANSITIVE | MOD_WEAKLY_CONNECTED, // S4.3
			MOD_TRANSITIVE | MOD_IRREFLEXIVE | MOD_NOETHERIAN, // GL
			MOD_TRANSITIVE | MOD_WEAKLY_CONNECTED | MOD_IRREFLEXIVE
					| MOD_NOETHERIAN, // GL.3
			MOD_TRANSITIVE | MOD_REFLEXIVE | MOD_ANTISYMMETRIC
					| MOD_NOETHERIAN, // Grz
			MOD_TRANSITIVE | MOD_REFLEXIVE | MOD_ANTISYMMETRIC
					| MOD_WEAKLY_CONNECTED | MOD_NOETHERIAN, // Grz.3
	};
}
