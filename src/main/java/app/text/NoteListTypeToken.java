package app.text;

import app.model.ShareRequest;

import e.f.e.d0.a_2;

import java.util.List;

/**
 * Empty subclass that fixes List<ShareRequest> as its generic superclass argument, which survives
 * erasure.
 */
public class NoteListTypeToken extends a_2<List<ShareRequest>> {
}
