package app.text;

import app.model.folder.Folder;

import e.f.e.d0.a_2;

import java.util.List;

/**
 * Empty subclass that fixes List<Folder> as its generic superclass argument, which survives
 * erasure.
 */
public class FolderListTypeToken extends a_2<List<Folder>> {
}
