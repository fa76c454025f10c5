package com.norsavo.phoenixcrates.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Data-folder file work.
 */
public final class Files {

    private Files() {
    }

    /**
     * Copies the folder with everything in it to the target (created when missing); files already
     * in the target are replaced.
     */
    public static void cloneDirectory(Path source, Path target) throws IOException {
        java.nio.file.Files.walkFileTree(source, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                java.nio.file.Files.createDirectories(target.resolve(source.relativize(dir)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                java.nio.file.Files.copy(file, target.resolve(source.relativize(file)), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.COPY_ATTRIBUTES);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Deletes the folders under the given one that hold no files (deepest first); the folder
     * itself stays.
     */
    public static void pruneEmptyDirectories(File folder) {
        File[] children = folder.listFiles(File::isDirectory);
        if (children == null) return;
        for (File child : children) {
            pruneEmptyDirectories(child);
            String[] left = child.list();
            if (left != null && left.length == 0) child.delete();
        }
    }
}
