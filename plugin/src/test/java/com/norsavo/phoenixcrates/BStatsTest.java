package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.thirdparty.MigrationFixture;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.jupiter.api.Test;

/**
 * bStats statistics (service 15278) on the Lite edition started in-process, with the server's
 * bStats config.yml saying "enabled: false": the plug-in still builds its Metrics, which then
 * schedules no submission.
 */
class BStatsTest {

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    void bStatsSendsNothingWhenDisabled() throws Exception {
        PhoenixCrates plugin = MigrationFixture.start();
        assertNotNull(plugin.getMetrics());

        Object base = field(plugin.getMetrics(), "metricsBase");
        assertFalse((Boolean) field(base, "enabled"));
        assertTrue(((ScheduledThreadPoolExecutor) field(base, "scheduler")).getQueue().isEmpty());
    }
}
