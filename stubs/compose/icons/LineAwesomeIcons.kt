// Stand-in for the line-awesome Compose icon pack (compose.icons:line-awesome), which no registry
// here serves: the holder object of its icons, with only the icons the app uses.
package compose.icons

object LineAwesomeIcons
