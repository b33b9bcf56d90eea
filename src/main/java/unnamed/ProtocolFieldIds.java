/*
 * The contact field bits of the wire format: entry i is bit i of a contact record's mask and keys
 * the same field in the contact record (43 fields; see Jsr75Phonebook's parallel tables).
 */
package unnamed;

public interface ProtocolFieldIds {
	long[] protocolIds = {
			0x1L,
			0x2L,
			0x4L,
			0x8L,
			0x10L,
			0x20L,
			0x40L,
			0x80L,
			0x100L,
			0x200L,
			0x400L,
			0x800L,
			0x1000L,
			0x2000L,
			0x4000L,
			0x8000L,
			0x10000L,
			0x20000L,
			0x40000L,
			0x80000L,
			0x100000L,
			0x200000L,
			0x400000L,
			0x800000L,
			0x1000000L,
			0x2000000L,
			0x4000000L,
			0x8000000L,
			0x10000000L,
			0x20000000L,
			0x40000000L,
			0x80000000L,
			0x100000000L,
			0x200000000L,
			0x400000000L,
			0x800000000L,
			0x1000000000L,
			0x2000000000L,
			0x4000000000L,
			0x8000000000L,
			0x10000000000L,
			0x20000000000L,
			0x40000000000L };

	long[] fieldBits = protocolIds;
}
