package SelriRex;

/**
 * Base of the S/MIME encoders: the object that owns the encoder.
 */
abstract class SmimeBase
{
    /**
     * The owner is set once at construction and is never replaced.
     */
    protected final Object owner;

    SmimeBase(Object owner)
    {
        this.owner = owner;
    }
}
