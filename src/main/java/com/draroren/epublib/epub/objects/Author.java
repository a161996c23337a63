package com.draroren.epublib.epub.objects;

/**
 * A dc:creator of the book. The OPF gives one display name ("Machado de Assis") and, optionally,
 * an opf:file-as form ("Assis, Machado de"); the name is split into first and last name from
 * either.
 */
public class Author {
    private final String firstName;
    private final String lastName;

    public Author(final String firstName, final String lastName) {
        // Null parts become "", so the getters never return null.
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;
    }

    /**
     * "Assis, Machado de" (file-as form) gives first "Machado de", last "Assis"; "Machado de
     * Assis" gives first "Machado de", last "Assis"; a single word is kept as the last name.
     */
    public static Author fromName(String name) {
        // Runs of whitespace, line breaks included, become one space before splitting; null gives
        // two empty names.
        String trimmed = name == null ? "" : name.trim().replaceAll("\\s+", " ");
        int comma = trimmed.indexOf(',');
        // A comma in first position is not a file-as separator, so ",Assis" falls through to the
        // rules below.
        if (comma > 0) {
            return new Author(trimmed.substring(comma + 1).trim(), trimmed.substring(0, comma).trim());
        }
        int space = trimmed.lastIndexOf(' ');
        // Everything before the last word is the first name.
        if (space > 0) {
            return new Author(trimmed.substring(0, space), trimmed.substring(space + 1));
        }
        return new Author("", trimmed);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
