package unnamed;

/** The contact field bits under the name ContactProtocol uses. */
public interface ProtocolConstants extends ProtocolFieldIds {
}
