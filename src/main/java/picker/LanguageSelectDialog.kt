package picker

import app.dialog.ListDialogFragment

/** The language list: [items] shown through [labelOf]; the pick goes to [onSelected]. */
fun LanguageSelectDialog(items: List<String>, onSelected: (String, Int) -> Unit, labelOf: (String) -> String) =
    ListDialogFragment(items, null, null, onSelected, labelOf)
