package SelriRex;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES key schedules (32 ints, 16 rounds of two) and the DES block function, from Bouncy Castle's
 * DES engine.
 */
class KeySchedule extends DESEngine
{
	private static final KeySchedule DES = new KeySchedule();

	/** Writes the encryption schedule of key[offset, offset+8) into schedule. */
	static void expand (byte[] key, int offset, int[] schedule)
	{
		byte[] k = java.util.Arrays.copyOfRange(key, offset, offset + 8);
		// generateWorkingKey is protected in DESEngine, hence the subclass; it gives 32 ints.
		System.arraycopy(DES.generateWorkingKey(true, k), 0, schedule, 0, 32);
	}

	/** Runs one DES pass over the 8-byte block in place; decrypting uses the rounds in reverse. */
	static void run (int[] schedule, byte[] block, boolean decrypt)
	{
		int[] k = schedule;
		if (decrypt) {
			k = new int[32];
			// Pair i takes pair 15-i; e.g. k[0], k[1] come from schedule[30], schedule[31].
			for (int i = 0; i < 16; i++) {
				k[2 * i] = schedule[30 - 2 * i];
				k[2 * i + 1] = schedule[31 - 2 * i];
			}
		}
		// Input and output are the same array, so the block is replaced.
		DES.desFunc(k, block, 0, block, 0);
	}
}
