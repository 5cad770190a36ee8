package file.filemanagerpro.filemanagefree2018;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface NavigationDrawerCallbacks {
}
