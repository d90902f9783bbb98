/**
 * The listener interface for receiving frame property violations.
 */
interface ModalFrameListener {
	
	/**
	 * Property violated.
	 * 
	 * @param modalityflag
	 *            the modalityflag
	 * @param violation
	 *            the violation
	 */
	void propertyViolated(int modalityflag, ModalFrameViolation violation);
}
