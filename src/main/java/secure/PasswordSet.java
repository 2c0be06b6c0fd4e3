package secure;

/**
 * The stored archive passwords handed to a new ListDirItem: one each for zip, rar, 7z and pdf
 * files, plus a kind code the callers pass (9).
 */
public class PasswordSet {
    public String zip;
    public String rar;
    public String sevenZip;
    public String pdf;
    public int kind;

    public PasswordSet(String zip, String rar, String sevenZip, String pdf, int kind) {
        this.zip = zip;
        this.rar = rar;
        this.sevenZip = sevenZip;
        this.pdf = pdf;
        this.kind = kind;
    }

    /** The password for a compression type: 1 zip, 2 rar, 3 pdf, 4 7z; null for others. */
    public String forType(int compType) {
        switch (compType) {
            case 1: return zip;
            case 2: return rar;
            case 3: return pdf;
            case 4: return sevenZip;
            default: return null;
        }
    }
}
