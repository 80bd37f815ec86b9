/*
 * One entry of the contact picker: a name with one phone number, and whether it is selected.
 */
package GSW.AddinTimer.SMS;

/**
 * One phone number of a contact, as the contact picker lists it.
 */
public class Contact {
	public String name;
	public String phone;
	/**
	 * Starts unselected; the picker changes it.
	 */
	public boolean isSelected = false;

	public Contact(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}
}
