/*
 * Stand-in for the operator's billing service, which the game cannot reach here: every purchase
 * answers unpaid.
 */
package billing;

public class Billing {
	public static boolean buy(String item) {
		return false;
	}
}
