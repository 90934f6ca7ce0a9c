package com.calsavex.children.jobs;

import com.calsavex.children.WithServer;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;

import org.junit.Before;

/** a test from a fresh start: the stand-in seeded anew, no signed-in user in memory or saved, no screen of an earlier test open */
public abstract class FromFreshStart extends WithServer {
    @Before
    public void freshStart() {
        Constants.setUser(null);
        UserDbHelper.clearAllDB();
        ActivityMgr.getInstance().finishActivities();
    }
}
