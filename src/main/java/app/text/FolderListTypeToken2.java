package app.text;

import app.model.folder.Folder;

import e.f.e.d0.a_2;

import java.util.List;

/**
 * Fixes List<Folder> in its generic superclass; FolderSaveClickListener reads that type through
 * field b.
 */
public class FolderListTypeToken2 extends a_2<List<Folder>> {
}
