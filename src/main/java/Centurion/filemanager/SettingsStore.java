/*
 * Persists AppState's settings fields and a 30-entry color table in two record stores, each held
 * as record 1. The record carries no field names, so each save method must write its fields in the
 * same order and types as the matching load method reads them.
 */
package Centurion.filemanager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {

    /**
     * Record ids start at 1, so an empty store gets its first record through addRecord and later
     * saves overwrite record 1 with setRecord. Any failure returns false rather than throwing.
     */
    public static final boolean saveSettings() throws Exception {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(
                outputStream);

            dataOutputStream.writeBoolean(AppState.showPrompt);
            dataOutputStream.writeInt(AppState.colorScheme);
            dataOutputStream.writeInt(AppState.fontSize);
            dataOutputStream.writeInt(AppState.sortMode);
            dataOutputStream.writeUTF(AppState.savedPath);
            dataOutputStream.writeInt(AppState.language);
            dataOutputStream.writeInt(AppState.windowX);
            dataOutputStream.writeInt(AppState.windowY);
            dataOutputStream.close();
            byte[] data = outputStream.toByteArray();

            RecordStore recordStore;
            if ((recordStore = RecordStore.openRecordStore(
                "Settings_Centurion", true)).getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * A new or empty store has no record 1, so getRecord throws and false is returned. If the
     * record ends early, the fields read so far keep their new values.
     */
    public static final boolean loadSettings() throws Exception {
        try {
            RecordStore recordStore;
            byte[] data = (recordStore = RecordStore.openRecordStore(
                "Settings_Centurion", true)).getRecord(1);

            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            AppState.showPrompt = dataInputStream.readBoolean();
            AppState.colorScheme = dataInputStream.readInt();
            AppState.fontSize = dataInputStream.readInt();
            AppState.sortMode = dataInputStream.readInt();
            AppState.savedPath = dataInputStream.readUTF();
            AppState.language = dataInputStream.readInt();
            AppState.windowX = dataInputStream.readInt();
            AppState.windowY = dataInputStream.readInt();
            dataInputStream.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Writes exactly colors[0] to colors[29], 120 bytes; a shorter array throws and yields false.
     */
    public static final boolean saveColorScheme(int[] colors) throws Exception {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(
                outputStream);

            for (int colorIndex = 0; colorIndex <= 29; colorIndex++) {
                dataOutputStream.writeInt(colors[colorIndex]);
            }
            dataOutputStream.close();
            byte[] data = outputStream.toByteArray();

            RecordStore recordStore;
            if ((recordStore = RecordStore.openRecordStore("Color_sheme", true))
                .getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Fills the caller's array in place and returns it. Unlike loadSettings, a missing record or a
     * short array throws to the caller.
     */
    public static final int[] loadColorScheme(int[] colors) throws Exception {
        RecordStore recordStore;
        byte[] data = (recordStore = RecordStore.openRecordStore("Color_sheme",
            true)).getRecord(1);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(inputStream);

        for (int colorIndex = 0; colorIndex <= 29; colorIndex++) {
            colors[colorIndex] = dataInputStream.readInt();
        }

        dataInputStream.close();
        recordStore.closeRecordStore();
        return colors;
    }
}
