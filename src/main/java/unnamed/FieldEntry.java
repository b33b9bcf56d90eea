/*
 * Stores one field's id, attribute and value. Building one counts down FieldStore's static counter
 * for id 100, 103, 115 or 118, and logs when debugging is on.
 */
package unnamed;

final class FieldEntry {
	int fieldId;
	int attribute;
	Object value;

	public FieldEntry(FieldStore fieldStore, int fieldId, int attribute,
			Object value) {
		this.fieldId = fieldId;
		this.attribute = attribute;
		this.value = value;
		// Any other id leaves every counter unchanged.
		switch (fieldId) {
		case 100:
			FieldStore.setCount100(FieldStore.getCount100() - 1);
			break;

		case 103:
			FieldStore.setCount103(FieldStore.getCount103() - 1);
			break;

		case 115:
			FieldStore.setCount115(FieldStore.getCount115() - 1);
			break;

		case 118:
			FieldStore.setCount118(FieldStore.getCount118() - 1);
			break;
		}
		if (FieldStore.debug)
			Log.write(0, new StringBuffer(
					"   *Storing field w/ ID ").append(this.fieldId).append(
					" and attr ").append(this.attribute).toString());
	}
}
