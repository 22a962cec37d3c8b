package SelriRex;

public interface ByteSink
{
	void update (byte[] data, int length, int len);
}
