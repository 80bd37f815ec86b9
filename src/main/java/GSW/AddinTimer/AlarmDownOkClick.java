/*
 * Inherits onClick unchanged, so both of the prompt's buttons restore the ring-time dropdown in
 * the same way.
 */
package GSW.AddinTimer;

/**
 * The missing-voices prompt's download button. The voices come only with the app here, so there
 * is nothing to fetch: it closes the prompt as AlarmDownCancelClick does.
 */
public class AlarmDownOkClick extends AlarmDownCancelClick {
	public AlarmDownOkClick(HourRingPropAct act) {
		super(act);
	}
}
