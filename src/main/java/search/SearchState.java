/*
 * State of a file-list search: the query, the folder it started in, the result list and how many
 * folders deep the user has gone from the results (0 = the results themselves).
 */
package search;

public class SearchState {
    public int depth;
    public Object originDir;
    public Object originPath;
    public Object query;
    public Object results;
}
