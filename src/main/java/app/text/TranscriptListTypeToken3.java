package app.text;

import app.model.note.Word;

import e.f.e.d0.a_2;

import java.util.List;

/**
 * Empty subclass that fixes List<Word> as its generic superclass argument, which survives erasure.
 */
public class TranscriptListTypeToken3 extends a_2<List<Word>> {
}
