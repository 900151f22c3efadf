/*
 * The class has no fields and no methods, so every instance stands for the default options.
 */
package unnamed;

/**
 * Options of one archive read or write. The archives are stored as they are given, so there is
 * nothing to choose yet.
 */
public class ArchiveOptions {
    public ArchiveOptions() {
    }
}
