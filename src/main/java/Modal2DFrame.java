/**
 * 2D Modal Frame.
 */
class Modal2DFrame {

	/**
	 * The Constant DIR_H.
	 */
	public static final int DIR_H = 1;
	
	/**
	 * The Constant DIR_V.
	 */
	public static final int DIR_V = 2;

	/**
	 * The h.
	 */
	public ModalRelation H;
	
	/**
	 * The v.
	 */
	public ModalRelation V;

	/**
	 * The w.
	 */
	private int[] W;
	
	/**
	 * The sz.
	 */
	private int sz;

	/**
	 * Instantiates a new modal2 d frame.
	 * 
	 * @param bufferSize
	 *            the buffer size
	 */
	public Modal2DFrame(int bufferSize) {
		// H and V share this one W array, so a world marked once counts for both. Frames hold at
		// most bufferSize worlds.
		W = new int[bufferSize];
		sz = 0;
		H = new ModalRelation(W);
		V = new ModalRelation(W);
	}

	/**
	 * Reset.
	 * 
	 * @param sz
	 *            the fram size
	 */
	public void reset(int sz) {
		// Clears every marker, not just the first sz.
		for (int i = 0; i < W.length; i++) {
			W[i] = ModalRelation.NO_WORLD;
		}
		this.sz = sz;
		H.reset(this.sz);
		V.reset(this.sz);
	}

	/**
	 * Sets the w.
	 * 
	 * @param world
	 *            the new w
	 */
	public void setW(int world) {
		// A world counts as present when its entry is nonzero.
		W[world] = 1;
	}

	/**
	 * Sets the r.
	 * 
	 * @param dir
	 *            the dir
	 * @param tail
	 *            the tail
	 * @param head
	 *            the head
	 * @param val
	 *            the val
	 */
	public void setR(int dir, int tail, int head, int val) {
		// Any dir other than DIR_H goes to V. A val of 0 removes the arc.
		if (dir == DIR_H) {
			H.R[tail][head] = val;
		} else {
			V.R[tail][head] = val;
		}
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 */
	public String toString() {
		return new StringBuffer().append("H is ").append(H).append("\nV is ")
		.append(V).toString();
	}

	/**
	 * Check left commutativity.
	 * 
	 * @param fe
	 *            the fe
	 * 
	 * @return true, if successful
	 */
	public boolean checkLeftCommutativity(ModalFrameListener fe) {
		boolean propertyValid = true;
		// This runs in O(sz^4). One report is made per (x, y, z), so a missing corner for x and z
		// is reported once for each y. fe must not be null here.
		for (int x = 0; x < sz; x++) {
			for (int y = 0; y < sz; y++) {
				for (int z = 0; z < sz; z++) {
					if (V.R[x][y] != ModalRelation.NO_ARC
							&& H.R[y][z] != ModalRelation.NO_ARC) {
						// Not valid if there is no u with x -H-> u -V-> z
						boolean valid = false;
						// Validity check
						for (int u = 0; u < sz; u++) {
							if (H.R[x][u] != ModalRelation.NO_ARC
									&& V.R[u][z] != ModalRelation.NO_ARC) {
								valid = true;
								break;
							}
						}
						if (!valid) {
							propertyValid = false;
							// Flags 0, 1 and 2 tell the listener which of the three properties
							// failed.
							fe.propertyViolated(0,
									new ModalFrameViolation(y, z, x, y));
						}
					}
				}
			}
		}
		return propertyValid;
	}
	
	/**
	 * Check right commutativity.
	 * 
	 * @param fe
	 *            the fe
	 * 
	 * @return true, if successful
	 */
	public boolean checkRightCommutativity(ModalFrameListener fe) {
		boolean propertyValid = true;
		for (int x = 0; x < sz; x++) {
			for (int y = 0; y < sz; y++) {
				for (int z = 0; z < sz; z++) {
					if (H.R[x][y] != ModalRelation.NO_ARC
							&& V.R[y][z] != ModalRelation.NO_ARC) {
						// Not valid if there is no u with x -V-> u -H-> z
						boolean valid = false;
						for (int u = 0; u < sz; u++) {
							if (V.R[x][u] != ModalRelation.NO_ARC
									&& H.R[u][z] != ModalRelation.NO_ARC) {
								valid = true;
								break;
							}
						}
						if (!valid) {
							propertyValid = false;
							fe.propertyViolated(1,
									new ModalFrameViolation(x, y, y, z));
						}
					}
				}
			}
		}
		return propertyValid;
	}
	
	/**
	 * Checks for church rosser property.
	 * 
	 * @param fe
	 *            the fe
	 * 
	 * @return true, if successful
	 */
	public boolean checkChurchRosserProperty(ModalFrameListener fe) {
		boolean propertyValid = true;
		for (int x = 0; x < sz; x++) {
			for (int y = 0; y < sz; y++) {
				for (int z = 0; z < sz; z++) {
					if (V.R[x][y] != ModalRelation.NO_ARC
							&& H.R[x][z] != ModalRelation.NO_ARC) {
						// Not valid if there is no u with y -H-> u and z -V-> u
						boolean valid = false;
						for (int u = 0; u < sz; u++) {
							if (H.R[y][u] != ModalRelation.NO_ARC
									&& V.R[z][u] != ModalRelation.NO_ARC) {
								valid = true;
								break;
							}
						}
						if (!valid) {
							propertyValid = false;
							fe.propertyViolated(2,
									new ModalFrameViolation(x, z, x, y));
						}
					}
				}
			}
		}
		return propertyValid;
	}
	
	/**
	 * Logic name.
	 * 
	 * @return the string
	 */
	public String logicName() {
		// For example, "S4 x K".
		return new StringBuffer().append(H.modalityName()).append(" x ")
		.append(V.modalityName()).toString();
	}

}
