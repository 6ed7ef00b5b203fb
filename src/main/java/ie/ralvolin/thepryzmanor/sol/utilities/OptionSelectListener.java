/*
 * Receives an Option when either its info or the option itself is selected.
 */
package ie.ralvolin.thepryzmanor.sol.utilities;

import ie.ralvolin.thepryzmanor.sol.model.Option;

public interface OptionSelectListener
{
    void onInfoSelected(Option option);
    void onOptionSelected(Option option);
}
