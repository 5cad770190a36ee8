/*
 * Gives the contacts backup the contacts table URI, the lookup-key column to read from it, and a
 * way to load the full vCard for one key. readBytes streams the vCard through a content resolver
 * into memory.
 */
package com.application.filemanager.custom.systembackup.tasks;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where the contacts backup reads its vCards: the contacts table, keyed by lookup key, and the
 * vCard of one contact.
 */
public final class VcardSource {
    public static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

    public static final String DATA_COLUMN = ContactsContract.Contacts.LOOKUP_KEY;

    /**
     * Reads the vCard of the contact with the given lookup key.
     */
    public static byte[] readBytes(Context context, String key) throws IOException {
        // The lookup key is appended as the last path segment of the vCard URI.
        InputStream in = context.getContentResolver().openInputStream(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, key));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4 KB chunks until the stream reports end of data with -1, so vCards of any
            // size are collected whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }
}
