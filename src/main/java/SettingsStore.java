/*
 * Persists the last selected story index in a record store named kt.ini. Each record holds one
 * status byte followed by a four-byte int index. The constructor resets both fields to zero, then
 * load reads the stored record. If load reports failure, createRecord adds a new record holding
 * the current field values and remembers its id, which save later overwrites.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore {

	private String storeName;

	/**
	 * Id of the record that save overwrites; set by load or by createRecord.
	 */
	private int recordId;

	/**
	 * Zero until save has run, which sets it to 1.
	 */
	public byte status = 0;
	public int selectedIndex = 0;

	public SettingsStore() {
		resetState();
		storeName = "kt.ini";
		if (!load()) {
			createRecord();
		}
	}
    
	public void resetState() {
		status = 0;
		selectedIndex = 0;
	}
	
	/**
	 * Opens the store, creating it if needed, and reads every record; if several exist, the last
	 * one enumerated sets recordId, status and selectedIndex. Returns false when the store is
	 * empty or any step fails, which makes the constructor create a record.
	 */
	public boolean load() {
		RecordStore recordStore = null;
		RecordEnumeration enumeration = null;
		boolean ok = true;
		int numRecords = 0;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			return false;
		}
		try {
			numRecords = recordStore.getNumRecords();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			ok = false;
		}
		// An empty store counts as a failure.
		if (numRecords > 0) {
			try {
				enumeration = recordStore.enumerateRecords(null, null, false);
			} catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
				ok = false;
			}
			try {
				ByteArrayInputStream bais = null;
				DataInputStream dis = null;
				int id;
				while (enumeration.hasNextElement()) {
					id = enumeration.nextRecordId();

					bais = new ByteArrayInputStream(
							recordStore.getRecord(id));
					dis = new DataInputStream(bais);
					try {
						recordId = id;
						status = dis.readByte();
						selectedIndex = dis.readInt();
					} catch (EOFException e) {
						System.out.println(e);
						e.printStackTrace();
						ok = false;
					}
				}
				enumeration.destroy();
			} catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
				ok = false;
			} catch (IOException e) {
				System.out.println(e);
				e.printStackTrace();
				ok = false;
			}
		} else {
			ok = false;
		}
		// The store is closed whether or not reading succeeded.
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	/**
	 * Writes status 1 and the current selectedIndex over the record at recordId instead of adding
	 * a new record.
	 */
	public void save() {
		RecordStore recordStore = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			return;
		}

		try {
			// Marks that the settings have been written at least once.
			status = 1;
			dos.writeByte(status);
			dos.writeInt(selectedIndex);
			dos.flush();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] rec = baos.toByteArray();

		try {
			recordStore.setRecord(recordId, rec, 0, rec.length);
			baos.reset();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}

		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * Reads the next record id before addRecord so that recordId matches the id the store assigns
	 * to the new record. The record holds the current status and selectedIndex values.
	 */
	private void createRecord() {
		RecordStore recordStore = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int numRecords = 0;
		int id = 0;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			return;
		}

		try {
			try {
				id = recordStore.getNextRecordID();
			} catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
			}
			recordId = id;
			dos.writeByte(status);
			dos.writeInt(selectedIndex);
			dos.flush();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] rec = baos.toByteArray();

		try {
			recordStore.addRecord(rec, 0, rec.length);
			baos.reset();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}

		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
}
