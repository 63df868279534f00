/*
 * Reads the device's contacts through the Android contacts provider and flattens them into one
 * entry per phone number. Both public methods run the same two-level query: first all contacts,
 * then each contact's phone rows by contact id. They differ only in returning UserContact objects
 * or maps keyed name and mobile.
 */
package com.bribetor.icity.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.bribetor.icity.model.UserContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadContactsDao {

    private Context context;
    private DBOpenHelper db;
    
    public ReadContactsDao(Context context) {
        db=new DBOpenHelper(context,"user_contact");
        this.context = context;
    }

    /**
     * Returns one UserContact per phone row, so a contact with two numbers appears twice under the
     * same name, and a contact without numbers does not appear. If an exception occurs while
     * reading, the entries gathered so far are returned.
     */
    public List<UserContact> readContacts(){
        List<UserContact> contactList = new ArrayList<UserContact>();
        // 1.获取内容解析者
        ContentResolver resolver = context.getContentResolver();
        // 3.生成查询地址
        Uri raw_uri = ContactsContract.Contacts.CONTENT_URI;
        // A null projection requests every column; only the display name and _ID are read below.
        Cursor cursor = resolver.query(raw_uri, null, null, null, null);
        // 7.解析cursor
        try {
            while (cursor.moveToNext()) {
                // PhoneLookup.DISPLAY_NAME names the same display_name column that the Contacts
                // table has, so it resolves against this cursor.
                int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                String name = cursor.getString(nameIndex);
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // 根据contactId查询电话号码
                Cursor phoneCursor = resolver.query(
                        Phone.CONTENT_URI,
                        null, 
                        Phone.CONTACT_ID + " = ?", 
                        new String[]{contactId},
                        null);
                // The contact id is bound as a selection argument, so each contact costs one extra
                // provider query.
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(
                            phoneCursor.getColumnIndex(Phone.NUMBER));
                	UserContact contact=new UserContact();
                	contact.setContactName(name);
                    contact.setContactPhone(phoneNumber);
                	contactList.add(contact);
                }
                // Closed once per contact, so inner cursors do not pile up across the outer loop.
                phoneCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Runs even after a caught exception, so the outer cursor is closed in both cases.
            cursor.close();
        }
        return contactList;
    }
    
    /**
     * Reads the contacts provider exactly as readContacts does, with the same one-entry-per-number
     * expansion and partial result on error; each map holds the keys name and mobile.
     */
    public List<Map<String,String>> readContactsMapFromSqlite(){
        List<Map<String,String>> contactList = new ArrayList<Map<String,String>>();
        // 1.获取内容解析者
        ContentResolver resolver = context.getContentResolver();
        // 3.生成查询地址
        Uri raw_uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cursor = resolver.query(raw_uri, null, 
                null, null, null);
        // 7.解析cursor
        try {
            while (cursor.moveToNext()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                String name = cursor.getString(nameIndex);
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // 根据contactId查询电话号码
                Cursor phoneCursor = resolver.query(
                        Phone.CONTENT_URI,
                        null, 
                        Phone.CONTACT_ID + " = ?", 
                        new String[]{contactId},
                        null);
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(
                            phoneCursor.getColumnIndex(Phone.NUMBER));
                	// A new map for each number, so no two list entries share the same map.
                	Map<String,String> contact=new HashMap<String,String>();
                	contact.put("name",name);
                    contact.put("mobile",phoneNumber);
                	contactList.add(contact);
                }
                phoneCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            cursor.close();
        }
        return contactList;
    }
}
