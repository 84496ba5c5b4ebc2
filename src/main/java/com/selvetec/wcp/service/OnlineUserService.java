/*
 * Counts the active Shiro sessions that carry a principal and caches the total in a static field.
 * The scheduler refreshes the cache once a minute, and reads refresh it on demand when the session
 * count is small.
 */
package com.selvetec.wcp.service;

import java.util.Collection;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class OnlineUserService {

    @Autowired
    private SessionDAO sessionDAO;

    public static Integer onlineUserCount = new Integer(0);

    public int getOnlineUserCount() {
        Collection<Session> sessions = sessionDAO.getActiveSessions();
        int count = 0;
        // Recounts on every call while fewer than 1000 sessions are active or the cache is still
        // 0. Above that, it returns the value from the last scheduled refresh.
        if (sessions.size() < 1000 || onlineUserCount == 0) {
            updateOnlineCountCache();
        }
        count = onlineUserCount;
        return count;
    }

    @Scheduled(fixedRate = 1000 * 60)
    public void updateOnlineCountCache() {
        Collection<Session> sessions = sessionDAO.getActiveSessions();
        int count = 0;
        for (Session session : sessions) {
            if (session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY) != null) {
                count++;
            }
        }
        onlineUserCount = count;
    }
}
