package SelriRex;

/**
 * Binds a coder in-stream to the out-stream of another coder of the same folder.
 */
class BindPair
{
  int inIndex;
  int outIndex;
}
