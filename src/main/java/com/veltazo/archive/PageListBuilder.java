/*
 * Builds page tables whose rows are column maps holding info_page, chap_page, name, url, no_org
 * and size, plus position and the sub columns subinfo_page, subchap_page, suburl, subno_org and
 * subsize. expandPairedPagesSwapped turns each size 2 row into two rows with positions 1 and 2.
 * mergeBeforeIndex, spliceWithPrefix and spliceReversed then walk such a table: they pass size 2
 * rows through and fold two neighbouring rows of another size into one row, whose sub columns
 * describe the later page. buildChapterIndex and filterByChapterPath group rows by their chap_path
 * column. The class keeps no state; applySizes writes into the table it is given, while the other
 * table methods return tables they create.
 */
package com.veltazo.archive;

import com.veltazo.data.DataTable;

/**
 * 페이지 목록(DataTable)을 만들고 정제하는 빌더.
 *
 * 각 행은 info_page, chap_page, name, url, no_org, size 와
 * position, subinfo_page, subchap_page, suburl, subno_org, subsize 를 가진다.
 * size 2 인 페이지는 position 1, 2 두 항목으로 나누고,
 * 그 외 페이지는 다음 페이지를 sub 정보로 붙여서 함께 표시할 수 있다.
 */
public class PageListBuilder {

    /** 페이지 목록 전체의 복사본. */
    public DataTable<Integer, Object> copyPages(DataTable<Integer, Object> pages) {
        // The returned table is a separate table produced by copy, so adding rows to it does
        // not change pages.
        return pages.copy();
    }

    /** size 2 페이지와 info_page 가 startInfoPage 인 페이지는 그대로,
     *  그 외 페이지는 다음 페이지가 size 2 가 아니면 sub 페이지로 붙여서 두 장을 함께 본다.
     */
    public DataTable<Integer, Object> mergeBeforeIndex(DataTable<Integer, Object> expanded,
                                                       int startInfoPage) {
        // Output rows are keyed by filtered.size() at insertion, so keys run 0, 1, 2 and so on
        // with no gaps, even when one output row absorbs two input rows.
        DataTable<Integer, Object> filtered = new DataTable<Integer, Object>();
        // count is read once, which holds because expanded is only read in this method.
        int count = expanded.size();
        int i = 0;
        while (i < count) {
            // Each (int) cast on an Object unboxes an Integer, so a missing cell throws
            // NullPointerException and a cell of another type throws ClassCastException.
            int infoPage = (int) expanded.getValue(i, "info_page");
            int chapPage = (int) expanded.getValue(i, "chap_page");
            String name = (String) expanded.getValue(i, "name");
            String url = (String) expanded.getValue(i, "url");
            int noOrg = (int) expanded.getValue(i, "no_org");
            int size = (int) expanded.getValue(i, "size");

            // A row whose info_page equals startInfoPage is never the main page of a pair, nor the
            // sub page of the row before it: the pairing branch below checks the next row's
            // info_page too.
            if (infoPage == startInfoPage || size == 2) {
                // 시작 페이지 또는 size 2 - 그대로 복사.
                filtered.put(filtered.size(), expanded.getRowCopy(i));
                // Rows copied this way keep the position and sub columns they already had, so the
                // two halves made by expandPairedPagesSwapped stay separate rows.
                i++;
                continue;
            }

            // 마지막 페이지면 단독 처리.
            if (i == expanded.size() - 1) {
                // The last row has no next row to read, so it is written alone. Its sub columns
                // get -1, "", -1 and 0, the values this class writes for a row with no sub page.
                DataTable single = new DataTable<>();
                single.put("info_page", infoPage);
                single.put("chap_page", chapPage);
                single.put("name", name);
                single.put("url", url);
                single.put("no_org", noOrg);
                single.put("size", size);
                single.put("position", 0);
                single.put("subinfo_page", -1);
                single.put("subchap_page", -1);
                single.put("suburl", "");
                single.put("subno_org", -1);
                single.put("subsize", 0);
                filtered.put(filtered.size(), single.clone());
                i++;
                continue;
            }

            // 다음 페이지가 size 2가 아니면 두 장을 함께 표시한다.
            int nextRowIndex = i + 1;
            // Example with startInfoPage 0 and rows whose (info_page, size) are (0,1), (1,1),
            // (2,1), (3,2), (3,2), (4,1): row 0 is copied and rows 1 and 2 fold into one row. Both
            // size 2 rows are copied, and row 4 is last and stands alone, giving five output rows
            // from six.
            int nextSize = (int) expanded.getValue(nextRowIndex, "size");
            if (nextSize != 2 && (int) expanded.getValue(nextRowIndex, "info_page") != startInfoPage) {
                DataTable oneRow = new DataTable<>();
                oneRow.put("info_page", infoPage);
                oneRow.put("chap_page", chapPage);
                oneRow.put("name", name);
                oneRow.put("url", url);
                oneRow.put("no_org", noOrg);
                oneRow.put("size", size);
                oneRow.put("position", 0);
                // The sub columns take the next row's cells as stored, without casts, while the
                // main columns keep this row's values, so the earlier page is always the main page
                // of a pair.
                oneRow.put("subinfo_page", expanded.getValue(nextRowIndex, "info_page"));
                oneRow.put("subchap_page", expanded.getValue(nextRowIndex, "chap_page"));
                oneRow.put("suburl", expanded.getValue(nextRowIndex, "url"));
                oneRow.put("subno_org", expanded.getValue(nextRowIndex, "no_org"));
                oneRow.put("subsize", expanded.getValue(nextRowIndex, "size"));
                filtered.put(filtered.size(), oneRow.clone());
                i += 2; // 다음 페이지까지 소비.
                continue;
            } else {
                // 다음 페이지가 size 2 이거나 시작 페이지이면 이 페이지는 단독.
                DataTable oneRow = new DataTable<>();
                oneRow.put("info_page", infoPage);
                oneRow.put("chap_page", chapPage);
                oneRow.put("name", name);
                oneRow.put("url", url);
                oneRow.put("no_org", noOrg);
                oneRow.put("size", size);
                oneRow.put("position", 0);
                oneRow.put("subinfo_page", -1);
                oneRow.put("subchap_page", -1);
                oneRow.put("suburl", "");
                oneRow.put("subno_org", -1);
                oneRow.put("subsize", 0);
                filtered.put(filtered.size(), oneRow.clone());
                i++;
                continue;
            }
        }
        // The result is one row shorter than expanded for every pair formed.
        return filtered;
    }

    /** 챕터 인덱스 생성.
     *  챕터 0번은 selectedPath 로 전체 페이지를 가리키고, 그 뒤 챕터는 chap_path 가 바뀔 때마다 하나씩 생긴다.
     */
    public DataTable<Integer, Object> buildChapterIndex(String selectedPath,
                                                        DataTable<Integer, Object> expanded) {
        // chapterIndex row 0 describes the whole list: it starts at row 0, and the second loop
        // sets its page count to the number of rows in expanded.
        DataTable<Integer, Object> chapterIndex = new DataTable<Integer, Object>();
        DataTable chapter = new DataTable<>();
        chapter.put("chapter_no", 0);
        chapter.put("chapter_path", selectedPath);
        chapter.put("chapter_info_page", 0);
        // -1 in chapter_pages is a placeholder; the second loop overwrites it for every chapter
        // row.
        chapter.put("chapter_pages", -1);
        chapterIndex.put(chapterIndex.size(), chapter.clone());

        int currentChapter = 0;
        // Only a change of chap_path between consecutive non-null rows opens a chapter. A path
        // that comes back after another one, such as A, B, A, therefore produces three chapters,
        // two of them with path A.
        String lastPathSeen = "";
        int count = expanded.size();
        for (int i = 0; i < count; i++) {
            String value = "";
            // Rows whose chap_path is null are skipped: they neither open a chapter nor change
            // lastPathSeen. They still count toward the span of the chapter they sit in, because
            // spans are measured in row positions.
            if (expanded.getValue(i, "chap_path") != null) {
                // String.valueOf turns a chap_path that is not a String into text, so chapter_path
                // always holds a String.
                value = String.valueOf(expanded.getValue(i, "chap_path"));
            } else {
                continue;
            }
            if (!lastPathSeen.equals(value)) {
                lastPathSeen = value;
                currentChapter = currentChapter + 1;
                DataTable next = new DataTable<>();
                next.put("chapter_no", currentChapter);
                next.put("chapter_path", value);
                // chapter_info_page stores the row position of the chapter's first row, which the
                // page counts below subtract.
                next.put("chapter_info_page", i);
                next.put("chapter_pages", -1);
                chapterIndex.put(chapterIndex.size(), next.clone());
            }
        }

        // 각 챕터의 페이지 수 계산.
        int chapterCount = chapterIndex.size();
        // Example: 10 rows with chap_path A in rows 0 to 3 and B in rows 4 to 9 give chapter rows
        // starting at 0, 0 and 4. Chapter 0 gets 10, chapter 1 gets 4 - 0 = 4 from the next start,
        // and chapter 2, as the last, gets 10 - 4 = 6.
        for (int i = 0; i < chapterCount; i++) {
            int chapterPages = 0;
            int start = (int) chapterIndex.getValue(i, "chapter_info_page");
            // Testing i == 0 first keeps chapter 0 at the full count even when it is the only
            // chapter row, where it would also be the last.
            if (i == 0) {
                chapterPages = count; // 챕터 0번은 0페이지부터 모두.
            } else if (i == chapterCount - 1) {
                // The last chapter runs to the end of expanded, since no later start exists to
                // subtract from.
                chapterPages = count - start;
            } else {
                int end = (int) chapterIndex.getValue(i + 1, "chapter_info_page");
                chapterPages = end - start;
            }
            chapterIndex.setValue(i, "chapter_pages", chapterPages);
        }
        return chapterIndex;
    }

    /** 챕터 경로와 일치하는 페이지만 모은 DataTable. chap_page 는 챕터 안에서 0부터 다시 센다. */
    public DataTable<Integer, Object> filterByChapterPath(DataTable<Integer, Object> expanded,
                                                          String selectedPath) {
        DataTable<Integer, Object> result = new DataTable<Integer, Object>();
        int index = 0;
        int count = expanded.size();
        for (int i = 0; i < count; i++) {
            // equals is called on selectedPath, so a null selectedPath throws
            // NullPointerException. Rows with a null chap_path never match, and a chap_path that
            // is not a String throws ClassCastException at the cast.
            if (selectedPath.equals((String) expanded.getValue(i, "chap_path"))) {
                // info_page is copied unchanged, so it still points into the full list while
                // chap_page counts only matching rows; matches at rows 3, 4 and 7 get chap_page 0,
                // 1 and 2.
                int infoPage = (int) expanded.getValue(i, "info_page");
                String name = (String) expanded.getValue(i, "name");
                String url = (String) expanded.getValue(i, "url");
                int noOrg = (int) expanded.getValue(i, "no_org");
                int size = (int) expanded.getValue(i, "size");
                DataTable bookRow = new DataTable<>();
                bookRow.put("info_page", infoPage);
                bookRow.put("chap_page", index);
                bookRow.put("name", name);
                bookRow.put("url", url);
                bookRow.put("no_org", noOrg);
                bookRow.put("size", size);
                // Position and sub columns are reset even for size 2 rows, so the halves made by
                // expandPairedPagesSwapped lose their position 1 or 2 here.
                bookRow.put("position", 0);
                bookRow.put("subinfo_page", -1);
                bookRow.put("subchap_page", -1);
                bookRow.put("suburl", "");
                bookRow.put("subno_org", -1);
                bookRow.put("subsize", 0);
                result.put(result.size(), bookRow.clone());
                index = index + 1;
            }
        }
        return result;
    }

    /** subSearchStartIndex - 5 부터 찾아서 value 와 같은 첫 인덱스를 반환. 없으면 0. */
    public int indexOfNear(String[] candidates, String value, int subSearchStartIndex) {
        int size = candidates.length;
        int begin = 0;
        // The search starts five slots before subSearchStartIndex, clamped at 0: a start of 12
        // scans from 7, and any start of 5 or less scans from 0. Matches before that point are not
        // seen.
        if (subSearchStartIndex > 5) {
            begin = subSearchStartIndex - 5;
        }
        // A start past the array end leaves the loop empty. A null element throws
        // NullPointerException at equals.
        for (int i = begin; i < size; i++) {
            if (candidates[i].equals(value)) {
                return i;
            }
        }
        // No match and a match at index 0 both return 0.
        return 0;
    }

    /** arrange.PageArranger.splitPages 와 같은 방식으로 size 2 인 페이지를 두 항목으로 나눈다. */
    public DataTable<Integer, Object> expandPairedPagesSwapped(DataTable<Integer, Object> pages,
                                                               Boolean isBookReadingTypeLeftToRight) {
        // Example: rows with sizes 1, 2, 1 give four rows: the first page, the size 2 page twice
        // (plain url, then "/./" + url), and the last page. The output has one extra row for each
        // size 2 input row.
        DataTable<Integer, Object> expanded = new DataTable<Integer, Object>();
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            int infoPage = (int) pages.getValue(i, "info_page");
            int chapPage = (int) pages.getValue(i, "chap_page");
            String name = (String) pages.getValue(i, "name");
            String url = (String) pages.getValue(i, "url");
            int noOrg = (int) pages.getValue(i, "no_org");
            int size = (int) pages.getValue(i, "size");

            // Both halves keep size 2 and the same info_page and chap_page; only url and position
            // differ. mergeBeforeIndex and the splice methods copy size 2 rows through, so the two
            // halves are never paired.
            if (size == 2) {
                // firstHalf always carries the plain url and is always appended first.
                // isBookReadingTypeLeftToRight only decides whether it is position 1 or 2, and a
                // null flag throws NullPointerException when it is unboxed.
                DataTable firstHalf = new DataTable<>();
                DataTable secondHalf = new DataTable<>();
                // Behaves like PageArranger.splitPages. When the flag is true, the plain url row gets
                // position 1.
                if (isBookReadingTypeLeftToRight) {
                    // 원본 url 은 position 1, "/./" + url 은 position 2
                    firstHalf.put("info_page", infoPage);
                    firstHalf.put("chap_page", chapPage);
                    firstHalf.put("name", name);
                    firstHalf.put("url", url);
                    firstHalf.put("no_org", noOrg);
                    firstHalf.put("size", size);
                    firstHalf.put("position", 1);
                    firstHalf.put("subinfo_page", -1);
                    firstHalf.put("subchap_page", -1);
                    firstHalf.put("suburl", "");
                    firstHalf.put("subno_org", -1);
                    firstHalf.put("subsize", 0);

                    secondHalf.put("info_page", infoPage);
                    secondHalf.put("chap_page", chapPage);
                    secondHalf.put("name", name);
                    secondHalf.put("url", "/./" + url);
                    secondHalf.put("no_org", noOrg);
                    secondHalf.put("size", size);
                    secondHalf.put("position", 2);
                    secondHalf.put("subinfo_page", -1);
                    secondHalf.put("subchap_page", -1);
                    secondHalf.put("suburl", "");
                    secondHalf.put("subno_org", -1);
                    secondHalf.put("subsize", 0);
                } else {
                    // 원본 url 은 position 2, "/./" + url 은 position 1
                    firstHalf.put("info_page", infoPage);
                    firstHalf.put("chap_page", chapPage);
                    firstHalf.put("name", name);
                    firstHalf.put("url", url);
                    firstHalf.put("no_org", noOrg);
                    firstHalf.put("size", size);
                    firstHalf.put("position", 2);
                    firstHalf.put("subinfo_page", -1);
                    firstHalf.put("subchap_page", -1);
                    firstHalf.put("suburl", "");
                    firstHalf.put("subno_org", -1);
                    firstHalf.put("subsize", 0);

                    secondHalf.put("info_page", infoPage);
                    secondHalf.put("chap_page", chapPage);
                    secondHalf.put("name", name);
                    secondHalf.put("url", "/./" + url);
                    secondHalf.put("no_org", noOrg);
                    secondHalf.put("size", size);
                    secondHalf.put("position", 1);
                    secondHalf.put("subinfo_page", -1);
                    secondHalf.put("subchap_page", -1);
                    secondHalf.put("suburl", "");
                    secondHalf.put("subno_org", -1);
                    secondHalf.put("subsize", 0);
                }

                expanded.put(expanded.size(), firstHalf.clone());
                expanded.put(expanded.size(), secondHalf.clone());
            } else {
                DataTable singlePage = new DataTable<>();
                singlePage.put("info_page", infoPage);
                singlePage.put("chap_page", chapPage);
                singlePage.put("name", name);
                singlePage.put("url", url);
                singlePage.put("no_org", noOrg);
                singlePage.put("size", size);
                // Pages not of size 2 get position 0 and empty sub columns, even if the input row
                // had sub values.
                singlePage.put("position", 0);
                singlePage.put("subinfo_page", -1);
                singlePage.put("subchap_page", -1);
                singlePage.put("suburl", "");
                singlePage.put("subno_org", -1);
                singlePage.put("subsize", 0);
                expanded.put(expanded.size(), singlePage.clone());
            }
        }
        return expanded;
    }

    /** prefix 의 앞 prefixSize 행 뒤에 whole 의 readPageStartIndex 부터 끝까지를 이어붙인다.
     *  size 2 가 아닌 페이지는 다음 페이지가 size 2 가 아니면 sub 페이지로 붙여서 함께 표시한다.
     *  결과는 새 DataTable 로 반환.
     */
    public DataTable<Integer, Object> spliceWithPrefix(DataTable<Integer, Object> whole,
                                                       DataTable<Integer, Object> prefix,
                                                       int readPageStartIndex,
                                                       int prefixSize) {
        DataTable<Integer, Object> result = new DataTable<Integer, Object>();
        // Prefix rows 0 to prefixSize - 1 go first, taken with getRowCopy and never paired.
        for (int i = 0; i < prefixSize; i++) {
            result.put(result.size(), prefix.getRowCopy(i));
        }
        int count = whole.size();
        // Pairing is aligned from readPageStartIndex. With three rows not of size 2 and a start of
        // 0, rows 0 and 1 fold together and row 2 stands alone, but a start of 1 skips row 0 and
        // folds rows 1 and 2. A start at or past whole.size() adds nothing after the prefix.
        int index = readPageStartIndex;
        while (index < count) {
            int infoPage = (int) whole.getValue(index, "info_page");
            int chapPage = (int) whole.getValue(index, "chap_page");
            String name = (String) whole.getValue(index, "name");
            String url = (String) whole.getValue(index, "url");
            int noOrg = (int) whole.getValue(index, "no_org");
            int size = (int) whole.getValue(index, "size");
            // Unlike mergeBeforeIndex, no info_page is exempt here, so any two neighbouring rows
            // not of size 2 fold together.
            if (size == 2) {
                // size 2 는 그대로 카피.
                result.put(result.size(), whole.getRowCopy(index));
                index = index + 1;
                continue;
            } else if (index == whole.size() - 1) {
                // 마지막이면 단독 처리.
                DataTable oneRow = new DataTable<>();
                oneRow.put("info_page", infoPage);
                oneRow.put("chap_page", chapPage);
                oneRow.put("name", name);
                oneRow.put("url", url);
                oneRow.put("no_org", noOrg);
                oneRow.put("size", size);
                oneRow.put("position", 0);
                oneRow.put("subinfo_page", -1);
                oneRow.put("subchap_page", -1);
                oneRow.put("suburl", "");
                oneRow.put("subno_org", -1);
                oneRow.put("subsize", 0);
                result.put(result.size(), oneRow.clone());
                index = index + 1;
                continue;
            } else {
                // Only the next row's size is checked; when it is not 2, that row is used up as
                // the sub page and skipped by the jump of 2.
                int nextRowIndex = index + 1;
                int nextSize = (int) whole.getValue(nextRowIndex, "size");
                if (nextSize == 2) {
                    // 다음 페이지가 size 2 면 이 페이지는 단독.
                    DataTable oneRow = new DataTable<>();
                    oneRow.put("info_page", infoPage);
                    oneRow.put("chap_page", chapPage);
                    oneRow.put("name", name);
                    oneRow.put("url", url);
                    oneRow.put("no_org", noOrg);
                    oneRow.put("size", size);
                    oneRow.put("position", 0);
                    oneRow.put("subinfo_page", -1);
                    oneRow.put("subchap_page", -1);
                    oneRow.put("suburl", "");
                    oneRow.put("subno_org", -1);
                    oneRow.put("subsize", 0);
                    result.put(result.size(), oneRow.clone());
                    index = index + 1;
                    continue;
                } else {
                    // 두 장을 함께 표시한다.
                    DataTable oneRow = new DataTable<>();
                    oneRow.put("info_page", infoPage);
                    oneRow.put("chap_page", chapPage);
                    oneRow.put("name", name);
                    oneRow.put("url", url);
                    oneRow.put("no_org", noOrg);
                    oneRow.put("size", size);
                    oneRow.put("position", 0);
                    oneRow.put("subinfo_page", whole.getValue(nextRowIndex, "info_page"));
                    oneRow.put("subchap_page", whole.getValue(nextRowIndex, "chap_page"));
                    oneRow.put("suburl", whole.getValue(nextRowIndex, "url"));
                    oneRow.put("subno_org", whole.getValue(nextRowIndex, "no_org"));
                    oneRow.put("subsize", whole.getValue(nextRowIndex, "size"));
                    result.put(result.size(), oneRow.clone());
                    index = index + 2;
                    continue;
                }
            }
        }
        return result;
    }

    /** whole 의 readPageStartIndex 앞쪽 페이지들을 뒤에서부터 묶은 뒤,
     *  prefix 의 prefixSize 번째 행부터 끝까지와 합쳐서 반환한다.
     *  size 2 가 아닌 페이지는 이전 페이지가 size 2 가 아니면 이전 페이지를 주 페이지로, 현재 페이지를 sub 로 붙인다.
     */
    public DataTable<Integer, Object> spliceReversed(DataTable<Integer, Object> whole,
                                                     DataTable<Integer, Object> prefix,
                                                     int readPageStartIndex,
                                                     int prefixSize) {
        // prefix 의 끝..prefixSize 를 역순으로 카피한 뒤 whole 의 readPageStartIndex - 1..0 을 역순으로 작업한다.
        DataTable reversedPrefix = new DataTable<>();
        // Prefix rows from the last down to prefixSize are collected first, so after the final
        // reversal they sit at the end in their original order. With prefixSize at or past
        // prefix.size(), none are taken.
        for (int i = prefix.size() - 1; i >= prefixSize; i--) {
            reversedPrefix.put(reversedPrefix.size(), prefix.getRowCopy(i));
        }

        // whole is walked from readPageStartIndex - 1 down to 0, so pairs are aligned to the end
        // of that range. Rows of sizes 1, 1, 1 with a start of 3 give row 0 alone and rows 1 and 2
        // folded, the opposite split to a forward walk from 0.
        int index = readPageStartIndex - 1;
        while (index >= 0) {
            int infoPage = (int) whole.getValue(index, "info_page");
            int chapPage = (int) whole.getValue(index, "chap_page");
            String name = (String) whole.getValue(index, "name");
            String url = (String) whole.getValue(index, "url");
            int noOrg = (int) whole.getValue(index, "no_org");
            int size = (int) whole.getValue(index, "size");
            if (size == 2) {
                reversedPrefix.put(reversedPrefix.size(), whole.getRowCopy(index));
                index = index - 1;
                continue;
            } else if (index == 0) {
                // Row 0 has no earlier row to pair with, so it stands alone.
                DataTable oneRow = new DataTable<>();
                oneRow.put("info_page", infoPage);
                oneRow.put("chap_page", chapPage);
                oneRow.put("name", name);
                oneRow.put("url", url);
                oneRow.put("no_org", noOrg);
                oneRow.put("size", size);
                oneRow.put("position", 0);
                oneRow.put("subinfo_page", -1);
                oneRow.put("subchap_page", -1);
                oneRow.put("suburl", "");
                oneRow.put("subno_org", -1);
                oneRow.put("subsize", 0);
                reversedPrefix.put(reversedPrefix.size(), oneRow.clone());
                index = index - 1;
                continue;
            } else {
                // When the earlier row is also not of size 2, it becomes the main page and the
                // current row the sub page, so the folded row has the same layout as one built by
                // spliceWithPrefix. index then drops by 2 because both rows are used.
                int previousRowIndex = index - 1;
                int previousSize = (int) whole.getValue(previousRowIndex, "size");
                if (previousSize == 2) {
                    DataTable oneRow = new DataTable<>();
                    oneRow.put("info_page", infoPage);
                    oneRow.put("chap_page", chapPage);
                    oneRow.put("name", name);
                    oneRow.put("url", url);
                    oneRow.put("no_org", noOrg);
                    oneRow.put("size", size);
                    oneRow.put("position", 0);
                    oneRow.put("subinfo_page", -1);
                    oneRow.put("subchap_page", -1);
                    oneRow.put("suburl", "");
                    oneRow.put("subno_org", -1);
                    oneRow.put("subsize", 0);
                    reversedPrefix.put(reversedPrefix.size(), oneRow.clone());
                    index = index - 1;
                    continue;
                } else {
                    DataTable oneRow = new DataTable<>();
                    oneRow.put("info_page", whole.getValue(previousRowIndex, "info_page"));
                    oneRow.put("chap_page", whole.getValue(previousRowIndex, "chap_page"));
                    oneRow.put("name", whole.getValue(previousRowIndex, "name"));
                    oneRow.put("url", whole.getValue(previousRowIndex, "url"));
                    oneRow.put("no_org", whole.getValue(previousRowIndex, "no_org"));
                    oneRow.put("size", whole.getValue(previousRowIndex, "size"));
                    oneRow.put("position", 0);
                    oneRow.put("subinfo_page", infoPage);
                    oneRow.put("subchap_page", chapPage);
                    oneRow.put("suburl", url);
                    oneRow.put("subno_org", noOrg);
                    oneRow.put("subsize", size);
                    reversedPrefix.put(reversedPrefix.size(), oneRow.clone());
                    index = index - 2;
                    continue;
                }
            }
        }

        // reversedPrefix 를 다시 뒤집어서 반환.
        DataTable<Integer, Object> reversedFinal = new DataTable<Integer, Object>();
        // Reading reversedPrefix backwards restores page order: whole's rows 0 to
        // readPageStartIndex - 1 come first, then prefix rows from prefixSize to the end.
        for (int i = reversedPrefix.size() - 1; i >= 0; i--) {
            reversedFinal.put(reversedFinal.size(), reversedPrefix.getRowCopy(i));
        }
        return reversedFinal;
    }

    /** 각 행의 size 값을 sizes 의 같은 인덱스 값으로 바꾼다. */
    public DataTable<Integer, Object> applySizes(DataTable<Integer, Object> pages, int[] sizes) {
        // The loop length comes from sizes, so rows past sizes.length keep their size. pages is
        // changed in place, and the same table is returned.
        int count = sizes.length;
        for (int i = 0; i < count; i++) {
            // size decides which rows expandPairedPagesSwapped splits and which rows the pairing
            // methods pass through, so new sizes only affect tables built after this call.
            pages.setValue(i, "size", sizes[i]);
        }
        return pages;
    }
}
