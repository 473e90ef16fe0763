package com.dorlebex.sdk.api.players.web_player;

/**
 * What a WebPlayerDialog shows: a game, a web site, an external (store redirect) link, an HTML
 * item, or a partner (Rovio) page.
 */
public enum WebPlayerType {
    ONLINE_GAME, WEB_BROWSER, EXTERNAL_LINK, HTML_PLAYBACK, ROVIO
}
