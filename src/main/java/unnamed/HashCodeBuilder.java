/*
 * Folds values into a running hash: it starts at 1 and each call sets hash = 31 * hash + value, so
 * call order matters; a single true gives 31 * 1 + 1 = 32.
 */
package unnamed;

/**
 * Helps with calculating the hash code of objects.
 */
public class HashCodeBuilder {

    private static int HASH_PRIME = 31;
    private int hash = 1;

    public int getHash() {
        return hash;
    }

    public HashCodeBuilder updateWithObject(Object obj) {
        this.hash = ((HASH_PRIME * this.hash) + (obj == null ? 0 : obj.hashCode()));
        return this;
    }

    public final HashCodeBuilder updateWithBoolean(boolean flag) {
        this.hash = ((HASH_PRIME * this.hash) + (flag ? 1 : 0));
        return this;
    }

}
