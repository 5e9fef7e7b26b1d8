/*
 * One entry of ShareInfo.sharedTo: a person a note is shared with, built by the constructor or
 * read from stored JSON.
 */
package app.model.note;

import java.io.Serializable;

/** A person a note is shared with. */
public class SharedToPerson implements Serializable {

    public int id;
    public String name;
    public String email;
    public String phone;

    public SharedToPerson() {
    }

    public SharedToPerson(int id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
}
