// Stand-in for the Baidu document reader SDK's BDocInfo, which no registry serves here.
package com.baidu.bdocreader;

import java.io.Serializable;

/** What to open: the document's address plus optional title, page count and start page. */
public class BDocInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String host;
    private final String docId;
    private final String docType;
    private final String token;
    private String localFileDir;
    private int totalPage;
    private String docTitle;
    private int startPage = 1;

    public BDocInfo(String host, String docId, String docType, String token) {
        this.host = host;
        this.docId = docId;
        this.docType = docType;
        this.token = token;
    }

    public BDocInfo setLocalFileDir(String localFileDir) {
        this.localFileDir = localFileDir;
        return this;
    }

    public BDocInfo setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }

    public BDocInfo setDocTitle(String docTitle) {
        this.docTitle = docTitle;
        return this;
    }

    public BDocInfo setStartPage(int startPage) {
        this.startPage = startPage;
        return this;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getStartPage() {
        return startPage;
    }
}
