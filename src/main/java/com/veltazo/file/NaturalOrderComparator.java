/*
 * Holds the natural-order logic that the comparators in this package extend. compareNames splits
 * on '/', places a directory part before a final part, and sends the first differing part to
 * compareChunks. compareLoose compares whole strings by coarser character classes. Both move the
 * cursor fields through the strings and call compareNumbers on digit runs, so "10" compares as a
 * number.
 */
package com.veltazo.file;

import android.os.Build;

import com.veltazo.archive.FileUtils;

public class NaturalOrderComparator {
    /**
     * These fields hold the text and cursors of the comparison in progress, so an instance must
     * run only one comparison at a time.
     */
    private int rightLength;
    private int leftLength;
    private int rightPos;
    private int leftPos;
    private String leftText;
    private String rightText;

    /**
     * Compares slash-separated paths part by part; a directory part sorts before a part that is
     * last, which is a file, at the same depth.
     */
    public int compareNames(String name1, String name2) {
        String[] names1 = name1.split("/");
        String[] names2 = name2.split("/");

        int result = 0;

        // Example: "a/b.txt" against "c.txt" stops at the first part because only "a" has a part
        // after it. That gives -1, so the directory entry sorts first. Equal parts move on to the
        // next depth, and if every part matches the result stays 0.
        for (int i = 0; i < names1.length; i++) {
            boolean hasNext1 = hasNextPart(names1, i);
            boolean hasNext2 = hasNextPart(names2, i);
            String p1 = names1[i];
            String p2 = names2[i];

            if (hasNext1 != hasNext2) {
                result = compareBooleans(!hasNext1, !hasNext2);
                break;
            } else if (!p1.equals(p2)) {
                String ext1 = FileUtils.stripArchiveSuffix(p1);
                String ext2 = FileUtils.stripArchiveSuffix(p2);

                // A pair that differs only in case keeps its case so compareChunks can order it,
                // putting "abc" before "Abc". Any other pair is lowercased, so "A" comes before
                // "b".
                if (!ext1.equals(ext2) && ext1.equalsIgnoreCase(ext2)) {
                    result = compareChunks(ext1, ext2);
                } else {
                    result = compareChunks(ext1.toLowerCase(), ext2.toLowerCase());
                }
                break;
            }
        }
        return result;
    }

    /**
     * Walks both chunks one character per side until a difference appears or one chunk runs out.
     * If the shorter is a prefix of the longer, length decides, so "ab" comes before "abc". The
     * weights below shift character codes by millions to move whole classes ahead of or behind
     * plain characters.
     */
    private int compareChunks(String chunk1, String chunk2) {
        int result = 0;
        leftText = chunk1;
        rightText = chunk2;
        leftLength = leftText.length();
        rightLength = rightText.length();
        leftPos = 0;
        rightPos = 0;

        while ((result == 0) && (leftPos < leftLength) && (rightPos < rightLength)) {
            final char leftChar = leftText.charAt(leftPos);
            final char rightChar = rightText.charAt(rightPos);
            final boolean leftIsDigit = Character.isDigit(leftChar);
            final boolean rightIsDigit = Character.isDigit(rightChar);

            // Two digits start numeric runs; compareNumbers moves both cursors past them, so
            // "file9" comes before "file10".
            if (leftIsDigit && rightIsDigit) {
                result = compareNumbers();
            } else {
                if (leftChar == rightChar) {
                    result = 0;
                } else if ((Character.toUpperCase(leftChar) == Character.toUpperCase(rightChar)) ||
                        (Character.toLowerCase(leftChar) == Character.toLowerCase(rightChar))) {

                    // Same letter in different case: a lowercase character is lowered by 1000000,
                    // so 'a' gives 97-1000000 against 65 for 'A' and sorts first.
                    final boolean leftIsLower = Character.isLowerCase(leftChar);
                    final boolean rightIsLower = Character.isLowerCase(rightChar);

                    result = ((leftIsLower ? leftChar - 1000000 : leftChar)-
                            (rightIsLower ? rightChar-1000000 : rightChar));

                } else {
                    // Otherwise the lowercase codes are compared, adjusted by class. A digit drops
                    // by 1000000, so '1' comes before 'a'. A symbol in the first position drops by
                    // 2000000, so "_x" comes before "1x". A separator right after a digit rises by
                    // 1000000, so "1a" comes before "1.txt".
                    int leftCharLo = (int) Character.toLowerCase(leftChar);
                    int rightCharLo = (int) Character.toLowerCase(rightChar);

                    if (leftIsDigit) {
                        leftCharLo = leftChar - 1000000;
                    } else if (leftPos == 0 && isSortSymbol(leftChar)) {
                        leftCharLo = leftChar - 2000000;
                    } else if (leftPos > 0 && isSeparator(leftChar) && Character.isDigit(leftText.charAt(leftPos - 1))) {
                        leftCharLo = leftChar + 1000000;
                    }

                    if (rightIsDigit) {
                        rightCharLo = rightChar - 1000000;
                    } else if (rightPos == 0 && isSortSymbol(rightChar)) {
                        rightCharLo = rightChar - 2000000;
                    } else if (rightPos > 0 && isSeparator(rightChar) && Character.isDigit(rightText.charAt(rightPos - 1))) {
                        rightCharLo = rightChar + 1000000;
                    }

                    result = leftCharLo - rightCharLo;
                }
            }

            leftPos++;
            rightPos++;
        }

        return (result == 0) ? (leftLength - rightLength) : result;
    }

    /**
     * After skipping leading zeros, a longer run is larger, so "10" beats "9". Runs of equal
     * length compare digit by digit, so "012" comes before "13". If the values match, the zero
     * padding decides: "007" against "7" gives 1-3 = -2.
     */
    private int compareNumbers() {
        int beginLeftPos = leftPos;
        int beginRightPos = rightPos;

        while (leftPos < leftLength && Character.isDigit(leftText.charAt(leftPos))) {
            leftPos++;
        }
        int leftChunkLength = leftPos - beginLeftPos; // Remember length of chunk.

        // Skip leading 0s
        while ((beginLeftPos < leftPos) && leftText.charAt(beginLeftPos) == '0') {
            beginLeftPos++;
        }

        while (rightPos < rightLength && Character.isDigit(rightText.charAt(rightPos))) {
            rightPos++;
        }
        int rightChunkLength = rightPos - beginRightPos;

        // Skip leading 0s
        while ((beginRightPos < rightPos) && rightText.charAt(beginRightPos) == '0') {
            beginRightPos++;
        }

        // Compare number of digits without leading 0s.
        int diff = (leftPos-beginLeftPos) - (rightPos-beginRightPos);

        // 数字的长度不一样长，长的数字排在后面。
        if (diff != 0) {
            return diff;
        }

        // If length without leadings 0s is the same, then a simple
        // character compare works.
        while ((beginLeftPos < leftPos) && (beginRightPos < rightPos)) {
            diff = leftText.charAt(beginLeftPos++) - rightText.charAt(beginRightPos++);

            if (diff != 0) {
                return diff;
            }
        }

        // Same value: step back so the caller's increment lands after the number,
        // the chunk with more leading 0s sorts first.
        leftPos--;
        rightPos--;
        return rightChunkLength - leftChunkLength;
    }

    private boolean hasNextPart(String[] names, int i) {
        return i < names.length - 1;
    }

    /**
     * Puts false before true. Below API 19, where Boolean.compare is missing, the same -1, 0 or 1
     * is computed by hand.
     */
    private int compareBooleans(boolean left, boolean right) {
        if (Build.VERSION.SDK_INT >= 19) {
            // min api 19
            return Boolean.compare(left, right);
        } else {
            if (left && !right) {
                return 1;
            } else if (!left && right) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Below API 19 the result is computed as -1, 0 or 1 with comparisons rather than subtraction,
     * so large values cannot overflow.
     */
    protected int compareLongs(long val1, long val2) {
        if (Build.VERSION.SDK_INT >= 19) {
            return Long.compare(val1, val2);
        } else {
            long thisVal = val1;
            long anotherVal = val2;
            return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
        }
    }

    // Looser ordering: digits first, then other symbols, then letters, '-' last.
    public int compareLoose(String string1, String string2) {
        // Unlike compareNames, this does no '/' splitting or suffix stripping, so '/' is just
        // another symbol. It shares the cursor fields and compareNumbers with compareChunks.
        int result = 0;
        
        leftText = string1;
        rightText = string2;
        leftLength = leftText.length();
        rightLength = rightText.length();
        leftPos = 0;
        rightPos = 0;

        while ((result == 0) && (leftPos < leftLength) && (rightPos < rightLength)) {
            final char leftChar = leftText.charAt(leftPos);
            final char rightChar = rightText.charAt(rightPos);
            
            final boolean leftIsDigit = Character.isDigit(leftChar);
            final boolean rightIsDigit = Character.isDigit(rightChar);

            if (leftIsDigit) {
                if (rightIsDigit) {
                    result = compareNumbers();
                } else {
                    // A digit against anything else, '-' included, gives -1.
                    result = -1;
                }          
            } else if (Character.isLetter(leftChar)) {
                if (rightChar == '-') {
                    result = -1;
                } else if (Character.isLetter(rightChar)) {
                    result = compareLetters(true);
                } else {
                    result = 1;
                }
            } else {
                // Neither a digit nor a letter.
                
                if (leftChar == rightChar) {
                    result = 0;
                } else {
                    
                    if (leftChar == '-') {
                        result = 1;
                    } else if (rightChar == '-') {
                        result = -1;
                    } else if (Character.isDigit (rightChar)) {
                        result = 1;
                    } else if (Character.isLetter(rightChar)) {
                        result = -1;
                    }
                    // Special characters like '.', ',', ... 
                    // Oder: Erst Ziffern, dann die Sonderzeichen, dann die Buchstaben.
                    else {
                        // Two different symbols, neither of them '-', compare by raw code, so ','
                        // (44) comes before '.' (46).
                        result = compareLetters(false);
                    }
                    
                }              
            }


            
            leftPos++;
            rightPos++;
        }

        // When the strings are equal up to the shorter length, the shorter one comes first; "File"
        // and "file" give 0.
        return (result == 0) ? (leftLength - rightLength) : result;
    }
    
    /**
     * Compares the characters under the cursors. With the flag set, letters that differ only in
     * case give 0, and other pairs compare by lowercase code, so 'B' against 'a' gives 'b'-'a' =
     * 1. Without the flag the raw code difference is returned.
     */
    private int compareLetters(boolean withAndWithoutCase) {
        int result;
            
        char leftChar = leftText.charAt(leftPos);
        char rightChar = rightText.charAt(rightPos);
        
        if (leftChar == rightChar) {
            result = 0;
        } else {

            if (withAndWithoutCase) {
                leftChar = Character.toUpperCase(leftChar);
                rightChar = Character.toUpperCase(rightChar);
                if (leftChar != rightChar) {
                    leftChar = Character.toLowerCase(leftChar);
                    rightChar = Character.toLowerCase(rightChar);
                }
            }
            result = leftChar - rightChar;

        }

        return result;
    }

    /**
     * Returns true for ASCII characters that are neither letters nor digits.
     */
    private boolean isSortSymbol(char ch) {

        // Together these ranges cover every code up to 0x7F except '0'-'9', 'A'-'Z' and 'a'-'z',
        // so control characters and space are included.
        if (ch < '0')
            return true;

        if (':' <= ch && ch <= '@')
            return true;

        if ('[' <= ch && ch <= '`')
            return true;

        if ('{' <= ch && ch <= 0x7F)
            return true;

        return false;
    }

    /**
     * Returns true when ch is a separator for string chunks like '(', ',', '.', '['
     */
    private boolean isSeparator(final char ch) {
        if (ch == '(')
            return true;

        if (ch == ',')
            return true;

        if (ch == '-')
            return true;

        if (ch == '.')
            return true;

        if (ch == '[')
            return true;

        if (ch == '_')
            return true;

        if (ch == '~')
            return true;

        return false;
    }
}
