/*
 * Plain holder for a book's id, name, author, cover URL, description and status.
 */
package models.info;

public class BookInfo {
    public String author;
    public String coverUrl;
    public String description;
    public int id;
    public String name;
    public int status;
}
