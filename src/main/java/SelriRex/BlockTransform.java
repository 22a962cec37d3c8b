package SelriRex;

/**
 * Triple DES (EDE) decryption of one 8-byte block in place: D_k1(E_k2(D_k3(block))).
 */
class BlockTransform
{
	static void apply (byte[] block, int[] key1, int[] key2, int[] key3)
	{
		// Order matters: key3 decrypts, key2 encrypts, key1 decrypts. With three equal keys, this
		// is single DES decryption.
		KeySchedule.run(key3, block, true);
		KeySchedule.run(key2, block, false);
		KeySchedule.run(key1, block, true);
	}
}
