package app.model.note;

import java.io.Serializable;

/** The person who shared a note. */
public class SharedByPerson implements Serializable {

    public String name;
    public String email;

    public SharedByPerson() {
    }
}
