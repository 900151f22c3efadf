package unnamed;

/**
 * A compose request made from a material cell. The cell that takes it reads nothing from it.
 */
public class ComposeInfo {
}
