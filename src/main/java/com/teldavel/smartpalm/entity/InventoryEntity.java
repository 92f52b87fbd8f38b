/*
 * Serializable record of one scanned inventory item, with plain getters and setters. Only the
 * transient id is left out of serialization.
 */
package com.teldavel.smartpalm.entity;

import java.io.Serializable;

public class InventoryEntity implements Serializable{

    /**
     * Fixed so that streams written by earlier builds still match this class. A different value
     * makes reading those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3293252858245765858L;
    /**
     * Transient, so a deserialized entity has id 0 whatever it held when it was written.
     */
    private transient long id;
    private long companyId;
    /**
     * Primitive longs, so an unset date reads as 0 rather than null.
     */
    private long scanDate;
    private long createDate;
    private long source;//PDA端为0，扫描端加一个标记
    private String documentId;
    private String warehouse;
    private String boxCode;
    private String serialNo;
    private String personId;
    private String style;
    /**
     * Primitive, so an entity built without a user reads 0.
     */
    private long userId;
    private String pdaNo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getScanDate() {
        return scanDate;
    }

    public void setScanDate(long scanDate) {
        this.scanDate = scanDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getSource() {
        return source;
    }

    public void setSource(long source) {
        this.source = source;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPdaNo() {
        return pdaNo;
    }

    public void setPdaNo(String pdaNo) {
        this.pdaNo = pdaNo;
    }
}
