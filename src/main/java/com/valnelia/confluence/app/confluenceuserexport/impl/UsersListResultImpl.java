package com.valnelia.confluence.app.confluenceuserexport.impl;

import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;

import java.util.List;

/**
 * Holds one page of user results. Every field is set only in the constructor. The list reference
 * is stored as passed, so later changes to that list show through getUserObjects().
 */
public class UsersListResultImpl implements UsersListResult {

    private int resultTotalSize;

    private int    resultPageSize;

    private List<ConfluenceUserObject> objects;

    private boolean hasNextPage;

    private int offset;

    /**
     * Total size comes before page size, and both are ints, so swapping them still compiles.
     */
    public UsersListResultImpl(int resultTotalSize, int resultPageSize, List<ConfluenceUserObject> objects, boolean hasNextPage, int offset) {
        this.resultTotalSize = resultTotalSize;
        this.objects = objects;
        this.resultPageSize = resultPageSize;
        this.hasNextPage = hasNextPage;
        this.offset = offset;
    }

    /**
     * Get result page size.
     *
     * @return - page size
     */
    @Override
    public int getResultPageSize() {

        return this.resultPageSize;
    }

    /**
     * Get results total size
     *
     * @return - total size
     */
    @Override
    public int getResultTotalSize() {

        return this.resultTotalSize;
    }

    /**
     * Get The object list.
     *
     * @return - object list.
     */
    @Override
    public List<ConfluenceUserObject> getUserObjects() {

        return this.objects;
    }

    /**
     * Returns the flag as passed in. It is not worked out from offset or sizes.
     */
    @Override
    public boolean isHasNextPage() {

        return this.hasNextPage;
    }

    @Override
    public int getOffset() {

        return this.offset;
    }
}
