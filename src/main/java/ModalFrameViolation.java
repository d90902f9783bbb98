/**
 * The Class ModalFrameViolation.
 */
class ModalFrameViolation {

	/**
	 * The num.
	 */
	public int num;
	
	/** The heads. */
	public int[] heads;
	
	/** The tails. */
	public int[] tails;
	
	/** The arrows. */
	public int[] arrows;

	/**
	 * @param size
	 */
	public ModalFrameViolation(int size) {
		// arrows stays all zero unless setArrow fills it.
		num = size;
		heads = new int[num];
		tails = new int[num];
		arrows = new int[num];
	}

	/**
	 * @param tail
	 * @param head
	 */
	public ModalFrameViolation(int tail, int head) {
		// Holds one arrow, for example a loop found by the irreflexivity check.
		this(1);
		heads[0] = head;
		tails[0] = tail;
	}

	/**
	 * @param tail0
	 * @param head0
	 * @param tail1
	 * @param head1
	 */
	public ModalFrameViolation(int tail0, int head0, int tail1, int head1) {
		this(2);
		heads[0] = head0;
		tails[0] = tail0;
		heads[1] = head1;
		tails[1] = tail1;
	}

	/**
	 * @param i
	 * @param tail
	 * @param head
	 */
	public void setArrow(int i, int tail, int head) {
		heads[i] = head;
		tails[i] = tail;
	}

	/**
	 * @param index
	 * @param arrow
	 */
	public void setArrow(int index, int arrow) {
		arrows[index] = arrow;
	}

	/**
	 * Override toString.
	 * 
	 * @return string representaion
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Two arrows read "1 -> 2 and 3 -> 4". Three read "1 -> 2, 3 -> 4, and 5 -> 6".
		for (int i = 0; i < num; i++) {
			if (i > 0) {
				if (num > 2) {
					buf.append(", ");
				} else if (num == 2) {
					buf.append(" ");
				}
				if (i == num - 1) {
					buf.append("and ");
				}
			}
			buf.append(tails[i]).append(" -> ").append(heads[i]);
		}
		return buf.toString();
	}

}
