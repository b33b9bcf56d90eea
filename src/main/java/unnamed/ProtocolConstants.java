package unnamed;

/** The contact field bits of ProtocolFieldIds, for ContactProtocol. */
public interface ProtocolConstants extends ProtocolFieldIds {
}
