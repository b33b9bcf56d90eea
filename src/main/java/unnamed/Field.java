package unnamed;

/**
 * One field of a contact record: the field's bit (its protocol id) and its text. ContactBook
 * fills it through setValue(long) and setName and reads it through getName, the protocol code
 * reads it through getValue.
 */
public final class Field {
	private long id = 0L;
	private String value = null;

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	/** Sets the field's id, the same as setId. */
	public final void setValue(long id) {
		setId(id);
	}

	public final String getName() {
		return getValue();
	}

	public final void setName(String value) {
		setValue(value);
	}

	public final void clear() {
		id = 0L;
		value = null;
	}

	public final String toString() {
		return new StringBuffer().append(id).append('=').append(value).toString();
	}
}
