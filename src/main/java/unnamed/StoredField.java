/*
 * Records one contact field's id, attributes and value. On construction it takes one from the
 * phonebook's matching address, email, telephone or URL slot count; other ids leave the counts
 * alone. The field is logged when the phonebook's logging flag is set.
 */
package unnamed;

import javax.microedition.pim.Contact;

final class StoredField {
    int id;

    int attributes;

    Object value;

    public StoredField(final Jsr75Phonebook phonebook, final int id,
      final int attributes, final Object value) {
        this.id = id;
        this.attributes = attributes;
        this.value = value;

        // Decrements the count of the slot type that we're adding.
        switch (this.id) {
        case Contact.ADDR:
            phonebook.setAddrSlots(phonebook.getAddrSlots() - 1);

            break;

        case Contact.EMAIL:
            phonebook.setEmailSlots(phonebook.getEmailSlots() - 1);

            break;

        case Contact.TEL:
            phonebook.setTelSlots(phonebook.getTelSlots() - 1);

            break;

        case Contact.URL:
            phonebook.setUrlSlots(phonebook.getUrlSlots() - 1);

            break;
        }

        // The id and attributes are logged as raw integers.
        if (phonebook.logging) {
            Logger.log(0,
              "   *Storing field w/ ID " + this.id + " and attr " +
                this.attributes);
        }
    }
}
