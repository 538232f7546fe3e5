/*
 * Shows the app's side drawer: a dimming scrim that fades in and a panel that slides in from the
 * left, listing the entries of drawerItems, each drawn by DrawerRow. A tap on an entry with a
 * destination hands that route to onNavigate. The exit entry has no destination, so its action
 * runs instead: it raises confirmExit and closes the drawer, and the dialog that follows finishes
 * the activity. An entry is marked as selected when its route has the same class as selectedRoute.
 */
package com.selritix.navigation

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.R
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.initialPadFocus
import com.selritix.ui.friends.FriendsGlyphWithBadge

/**
 * The list is rebuilt on each call, and its order is the drawer's order. Settings() and
 * SaveManager() are fresh instances, but marking compares classes only, so they are marked
 * whatever arguments the shown route carries. The exit entry is the only one with an action
 * instead of a destination.
 */
private fun drawerItems(onExit: () -> Unit) = listOf(
    DrawerItem("nav.home", "▦", AppRoute.Home),
    DrawerItem("nav.settings", "⚙", AppRoute.Settings()),
    DrawerItem("nav.coreSettings", "⚒", AppRoute.CoreSettings),
    DrawerItem("nav.packages", "⇩", AppRoute.PackageInstaller),
    DrawerItem("nav.bios", "⌬", AppRoute.BiosManager),
    DrawerItem("nav.saves", "▣", AppRoute.SaveManager()),
    DrawerItem("nav.mods", "✚", AppRoute.ModLibrary),
    DrawerItem("nav.textures", "▧", AppRoute.TextureManager),
    DrawerItem("nav.controllers", "✜", AppRoute.ControllerManager),
    DrawerItem("nav.achievements", "★", AppRoute.Achievements),
    DrawerItem("nav.trophies", "♛", AppRoute.Trophies, iconRes = R.drawable.ic_trophy),
    DrawerItem("nav.friends", "☺", AppRoute.Friends, friendsBadge = true),
    DrawerItem("nav.news", "✉", AppRoute.News),
    DrawerItem("nav.underclocking", "◔", AppRoute.Underclocking),
    DrawerItem("nav.language", "⚑", AppRoute.Language),
    DrawerItem("nav.about", "ⓘ", AppRoute.About),
    DrawerItem("games.toolbar.exit", "⏻", iconRes = R.drawable.ic_power, iconTint = Color(0xFFE57373), onAction = onExit),
)

/** The side drawer: one entry per route, the shown one marked, and the exit entry last. */
@Composable
fun NavigationDrawer(
    visible: Boolean,
    selectedRoute: AppRoute,
    onDismiss: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // Remembered in this composable rather than inside the panel, so the flag outlives the
    // drawer's own hiding.
    var confirmExit by remember { mutableStateOf(false) }
    // Null when the context is not an Activity; the confirm button then only closes the dialog.
    val activity = LocalContext.current as? Activity
    // The scrim comes first and the panel is drawn over it, so a tap anywhere right of the panel
    // dismisses.
    AnimatedVisibility(visible, enter = fadeIn(), exit = fadeOut()) {
        Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable(onClick = onDismiss))
    }
    // The offset of minus the full width starts the panel just off the left edge.
    AnimatedVisibility(visible, enter = slideInHorizontally { -it }, exit = slideOutHorizontally { -it }) {
        // Reading padNavigation's value makes this follow changes to it; without pad navigation
        // the panel gets a plain Modifier.
        val padFocus = if (MainActivityRuntime.padNavigation.value) Modifier.initialPadFocus() else Modifier
        Surface(Modifier.fillMaxHeight().width(300.dp).then(padFocus), color = MaterialTheme.colorScheme.surfaceContainer) {
            LazyColumn(Modifier.padding(vertical = 12.dp)) {
                // One tap on exit both raises the dialog and hides the drawer.
                items(drawerItems { confirmExit = true; onDismiss() }) { item ->
                    val selected = item.destination != null && item.destination::class == selectedRoute::class
                    DrawerRow(item, selected) {
                        // A destination wins over an action; an entry with neither does nothing.
                        item.destination?.let(onNavigate) ?: item.onAction?.invoke()
                    }
                }
            }
        }
    }
    // Placed outside both AnimatedVisibility blocks, so the dialog stays up after the drawer
    // hides.
    if (confirmExit) {
        // Only the confirm button finishes the activity; dismissing or cancelling just clears the
        // flag.
        AlertDialog(
            onDismissRequest = { confirmExit = false },
            title = ComposableSingletonsNavigationDrawerKt.exitTitle,
            text = ComposableSingletonsNavigationDrawerKt.exitMessage,
            confirmButton = {
                TextButton(onClick = { confirmExit = false; activity?.finish() }, content = ComposableSingletonsNavigationDrawerKt.exitLabel)
            },
            dismissButton = {
                TextButton(onClick = { confirmExit = false }, content = ComposableSingletonsNavigationDrawerKt.cancelLabel)
            },
        )
    }
}

/**
 * One drawer entry: an icon box and the translated title, on a rounded highlight when selected.
 */
@Composable
private fun DrawerRow(item: DrawerItem, selected: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // A fixed iconTint overrides the selection colours, so the exit entry keeps its own colour for
    // both icon and title.
    val tint = item.iconTint ?: if (selected) colors.onPrimaryContainer else colors.onSurface
    // The outer padding spaces the rows, and the background and click area sit inside it. The
    // inner padding comes after clickable, so the whole highlight, text margins included, takes
    // taps.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .background(if (selected) colors.primaryContainer else Color.Transparent, RoundedCornerShape(12.dp))
            .semantics { this.selected = selected }
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 24 dp box keeps titles aligned whichever kind of icon a row has.
        Box(Modifier.size(24.dp), contentAlignment = Alignment.Center) {
            // The first match wins: the trophies entry has both a glyph and a drawable, and shows
            // the drawable.
            when {
                item.iconRes != null -> Image(painterResource(item.iconRes), null, colorFilter = ColorFilter.tint(tint))
                item.friendsBadge -> FriendsGlyphWithBadge(tint, 18.sp)
                else -> Text(item.glyph, color = tint, fontSize = 18.sp)
            }
        }
        // The title shares the icon's tint, so a selected row changes both.
        Text(str(item.titleKey), Modifier.padding(start = 16.dp), color = tint)
    }
}
