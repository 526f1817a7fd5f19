/* Stand-in for the host platform: an application-wide cache of the HR layer. */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    void put(String key, Object value);

    /** timeout in seconds; <= 0 means the entry does not expire. */
    void put(String key, Object value, int timeout);

    <T> T get(String key, Class<T> clazz);
}
