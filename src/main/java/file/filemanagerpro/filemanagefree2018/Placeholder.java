package file.filemanagerpro.filemanagefree2018;

/**
 * Final class with no members or behavior.
 */
public final class Placeholder {

}
