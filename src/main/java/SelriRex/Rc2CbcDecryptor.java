/*
 * A decrypting block mode that expands the key into up to three schedules and runs each block
 * through BlockTransform with all three.
 */
package SelriRex;

class Rc2CbcDecryptor extends BlockCipherMode
{
	private int[] key1 = new int[32];
	private int[] key2 = new int[32];
	private int[] key3 = new int[32];

	Rc2CbcDecryptor
	(
		byte[] key,
		byte[] iv,	//initialization vector
		int raw_size,
		int pad
	)
	{
		super (iv, 8, 8, raw_size, pad);

		//break the key into as many as 3 parts
		KeySchedule.expand (key, 0, key1);
               
		KeySchedule.expand (key, 8, key2);

		// A 24-byte key gets its own third schedule from offset 16; any other length reuses the
		// first schedule as the third.
		if (key.length == 24) {
			key3 = new int[32];
			KeySchedule.expand (key, 16, key3);
		} else
			key3 = key1;

		initialized = true;
		decrypting = true;
	}

	@Override
	protected void process() throws Exception 
	{
		BlockTransform.apply (block, key1, key2, key3);
	}
}
