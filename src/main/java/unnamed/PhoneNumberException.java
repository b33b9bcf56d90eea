package unnamed;

/**
 * A phone number that is empty or has the wrong length.
 */
public final class PhoneNumberException extends Exception {

    public PhoneNumberException() {
        super();
    }
}
