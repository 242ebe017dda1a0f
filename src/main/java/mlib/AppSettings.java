/*
 * Keeps five integer settings in memory and persists each one as a four-byte big-endian int in its
 * own record of the "appsettings" record store, with value i stored in record i+1. load opens or
 * creates the store, decodes the records that exist and appends default records for the rest. save
 * encodes every value and overwrites its record. getValue and setValue touch only the in-memory
 * array, and transferRecord converts between that array and the byte records. Call load before
 * save, because save does nothing while no store is open.
 */
package mlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class AppSettings {
    /**
     * Sizes both arrays and bounds every record loop, so record IDs run from 1 to RECORD_COUNT.
     */
    public static int RECORD_COUNT = 5;
    /**
     * Read only by load, for indexes the store has no record for yet.
     */
    public static int[] DEFAULT_VALUES = new int[] { 0, 1, 1, -1, 0 };
    private int[] values = null;
    /**
     * Serialized form of each value, rebuilt by transferRecord before each write.
     */
    private byte[][] records = new byte[RECORD_COUNT][1];
    private RecordStore store = null;
    /**
     * Reset to false by the constructor, and set true only when a whole load pass finishes without
     * an exception.
     */
    private boolean loaded = true;
    /**
     * Set by setValue and by load, and cleared by save.
     */
    private boolean dirty = false;

    /**
     * Starts with every value 0 except index 3, which is -1; the store is not opened until load
     * runs.
     */
    public AppSettings() {
        this.values = new int[RECORD_COUNT];
        for (int i = 0; i < RECORD_COUNT; i++) {
            this.records[i] = new byte[] { 0 };
            if (i != 3) {
                this.values[i] = 0;
            } else {
                this.values[i] = -1;
            }
        }
        this.dirty = false;
        this.loaded = false;
    }

    /**
     * Returns false at once if the store cannot be opened. If a read or add throws, the exception
     * is swallowed, the values decoded so far are kept, and the result is false. Example: a store
     * holding 3 records fills indexes 0 to 2 from records 1 to 3, then sets indexes 3 and 4 to -1
     * and 0 and appends them, and addRecord gives them IDs 4 and 5.
     */
    public boolean load() {
        if (this.store == null) {
            try {
                this.store = RecordStore.openRecordStore("appsettings", true);
            } catch (RecordStoreException ex) {
                this.store = null;
                return false;
            }
        }
        if (this.store != null) {
            try {
                // Record IDs are 1-based, so index i maps to ID i+1; the appends below keep that
                // mapping because they follow the existing IDs in order.
                for (int i = 0; i < this.store.getNumRecords(); i++) {
                    this.records[i] = this.store.getRecord(i + 1);
                    this.transferRecord(true, i);
                }
                for (int i = this.store.getNumRecords(); i < RECORD_COUNT; i++) {
                    this.values[i] = DEFAULT_VALUES[i];
                    this.transferRecord(false, i);
                    this.store.addRecord(this.records[i], 0, this.records[i].length);
                }
                // Marked dirty so that the next save writes every record back, including the
                // defaults just added.
                this.dirty = true;
                this.loaded = true;
            } catch (Exception ex) {
            }
        }
        return this.loaded;
    }

    /**
     * Does nothing unless something changed and load has opened the store. A closed store stops
     * the loop, while any other store error skips only that record. dirty is cleared even if some
     * writes failed.
     */
    public void save() {
        if (this.dirty && this.store != null) {
            for (int i = 0; i < RECORD_COUNT; i++) {
                try {
                    this.transferRecord(false, i);
                    this.store.setRecord(i + 1, this.records[i], 0, this.records[i].length);
                } catch (RecordStoreNotOpenException ex) {
                    break;
                } catch (RecordStoreException ex) {
                }
            }
            this.dirty = false;
        }
    }

    /**
     * No bounds check; recordIndex must be in 0..RECORD_COUNT-1.
     */
    public int getValue(int recordIndex) {
        return this.values[recordIndex];
    }

    public void setValue(int recordIndex, int value) {
        this.values[recordIndex] = value;
        this.dirty = true;
    }

    /**
     * With readFromStore true, reads the first four bytes of records[recordIndex] as an int into
     * values, and an empty record leaves the value alone. With it false, writeInt always produces
     * a four-byte array. A record shorter than four bytes raises EOFException, an IOException,
     * which is swallowed so the value stays unchanged.
     */
    private void transferRecord(boolean readFromStore, int recordIndex) {
        try {
            if (readFromStore) {
                if (this.records != null && this.records[recordIndex].length > 0) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(this.records[recordIndex]);
                    DataInputStream dis = new DataInputStream(bais);
                    dis.reset();
                    this.values[recordIndex] = dis.readInt();
                    dis.close();
                }
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(1);
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(this.values[recordIndex]);
                this.records[recordIndex] = baos.toByteArray();
                dos.close();
            }
        } catch (IOException ex) {
        }
    }
}
