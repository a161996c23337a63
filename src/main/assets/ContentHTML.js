/*
 * Script added to every page of an HTML content (HTMLContentActivity). It talks to the app
 * through the "Android" interface:
 *   Android.initialize()      the page is ready: the app adds the finish button and shows the page;
 *   Android.interceptClick()  the finish button was pressed: the content is done;
 *   Android.playVideo(url)    a linked video is played by the app's video player;
 *   Android.playAudio(url)    an audio of the page is played by the app.
 */
(function () {
    function hasApp() {
        return typeof Android !== 'undefined' && Android !== null;
    }

    function absoluteUrl(url) {
        var link = document.createElement('a');
        link.href = url;
        return link.href;
    }

    function mediaSource(element) {
        if (element.currentSrc) {
            return element.currentSrc;
        }
        if (element.src) {
            return element.src;
        }
        var source = element.getElementsByTagName('source')[0];
        return source ? absoluteUrl(source.getAttribute('src')) : null;
    }

    /* Videos play in the page (full screen through the app's chrome client); they get controls. */
    function prepareVideos() {
        var videos = document.getElementsByTagName('video');
        for (var i = 0; i < videos.length; i++) {
            videos[i].setAttribute('controls', 'controls');
        }
    }

    /* The first audio element is played by the app and removed from the page. */
    function interceptAudio() {
        var audio = document.getElementsByTagName('audio')[0];
        if (audio && hasApp()) {
            var url = mediaSource(audio);
            audio.parentNode.removeChild(audio);
            if (url) {
                Android.playAudio(url);
            }
        }
    }

    /*
     * Links to video or audio files, and elements with a data-video-url attribute, open in the
     * app's players.
     */
    function interceptLinks() {
        document.addEventListener('click', function (event) {
            var target = event.target;
            while (target && target.tagName !== 'A' && !(target.getAttribute && target.getAttribute('data-video-url'))) {
                target = target.parentNode;
            }
            if (!target || !hasApp()) {
                return;
            }
            if (target.getAttribute('data-video-url')) {
                event.preventDefault();
                Android.playVideo(absoluteUrl(target.getAttribute('data-video-url')));
                return;
            }
            if (!target.href) {
                return;
            }
            var href = target.href.toLowerCase().split('?')[0];
            if (/\.(mp4|m4v|webm|3gp|m3u8)$/.test(href)) {
                event.preventDefault();
                Android.playVideo(target.href);
            } else if (/\.(mp3|m4a|aac|ogg|wav)$/.test(href)) {
                event.preventDefault();
                Android.playAudio(target.href);
            }
        }, true);
    }

    /*
     * Called by the app: adds a button at the end of the page that finishes the content.
     * text: label, color: background (#RRGGBB), legacy: true on old WebViews.
     */
    window.addFinishButton = function (text, color, legacy) {
        if (document.getElementById('content-html-finish')) {
            return;
        }
        var wrapper = document.createElement('div');
        wrapper.id = 'content-html-finish';
        wrapper.className = 'content-html-finish';

        var button = document.createElement('button');
        button.type = 'button';
        button.className = 'content-html-finish-button' + (legacy ? ' legacy' : '');
        button.style.backgroundColor = color;
        button.appendChild(document.createTextNode(text));
        button.addEventListener('click', function () {
            button.disabled = true;
            if (hasApp()) {
                Android.interceptClick();
            }
        });

        wrapper.appendChild(button);
        document.body.appendChild(wrapper);
    };

    var started = false;

    function start() {
        if (started) {
            return;
        }
        started = true;
        prepareVideos();
        interceptAudio();
        interceptLinks();
        if (hasApp()) {
            Android.initialize();
        }
    }

    if (document.readyState === 'complete' || document.readyState === 'interactive') {
        setTimeout(start, 0);
    } else {
        document.addEventListener('DOMContentLoaded', start);
        window.addEventListener('load', start);
    }
})();
