package app.text;

import app.model.note.Note;

import e.f.e.d0.a_2;

import java.util.List;

/**
 * Empty subclass that fixes List<Note> as its generic superclass argument, which survives erasure.
 */
public class RecordingListTypeToken3 extends a_2<List<Note>> {
}
