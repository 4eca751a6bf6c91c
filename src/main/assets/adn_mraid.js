// MRAID for the SDK's ad web view. Calls from the creative become mraid://<command>?<params>
// navigations, which MraidWebViewClient parses into MraidCommand; the SDK answers through
// window.mraidBridge (see DefaultMraidBridge).
(function () {
  if (window.mraid) return;

  var state = 'loading';
  var placementType = 'interstitial';
  var viewable = false;
  var volume = 0;
  var supported = {};
  var screenSize = { width: 0, height: 0 };
  var maxSize = { width: 0, height: 0 };
  var currentPosition = { x: 0, y: 0, width: 0, height: 0 };
  var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
  var resizeProperties = null;
  var listeners = {};

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (listener) {
      try { listener.apply(null, args); } catch (e) { console.log('mraid listener: ' + e); }
    });
  }

  function send(command, params) {
    var query = Object.keys(params || {}).map(function (key) {
      return encodeURIComponent(key) + '=' + encodeURIComponent(params[key]);
    }).join('&');
    window.location.href = 'mraid://' + command + (query ? '?' + query : '');
  }

  function error(message, action) {
    fire('error', [message, action]);
  }

  var mraid = {
    getVersion: function () { return '3.0'; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      if (!listener) { delete listeners[event]; return; }
      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
    },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    getAudioVolume: function () { return volume; },
    supports: function (feature) { return supported[feature] === true; },
    getScreenSize: function () { return screenSize; },
    getMaxSize: function () { return maxSize; },
    getCurrentPosition: function () { return currentPosition; },
    getDefaultPosition: function () { return defaultPosition; },
    getExpandProperties: function () { return expandProperties; },
    setExpandProperties: function (properties) {
      for (var key in properties) expandProperties[key] = properties[key];
    },
    getOrientationProperties: function () { return orientationProperties; },
    setOrientationProperties: function (properties) {
      for (var key in properties) orientationProperties[key] = properties[key];
      send('setOrientationProperties', {
        allowOrientationChange: orientationProperties.allowOrientationChange,
        forceOrientation: orientationProperties.forceOrientation
      });
    },
    getResizeProperties: function () { return resizeProperties; },
    setResizeProperties: function (properties) { resizeProperties = properties; },
    useCustomClose: function (custom) { expandProperties.useCustomClose = custom; },
    open: function (url) { send('open', { url: url }); },
    close: function () { send('close'); },
    unload: function () { send('close'); },
    expand: function (url) { send('expand', url ? { url: url } : {}); },
    resize: function () {
      if (!resizeProperties) { error('Resize properties are not set', 'resize'); return; }
      send('resize', {
        width: resizeProperties.width,
        height: resizeProperties.height,
        offsetX: resizeProperties.offsetX,
        offsetY: resizeProperties.offsetY,
        allowOffscreen: resizeProperties.allowOffscreen !== false
      });
    },
    playVideo: function (uri) { send('playVideo', { uri: uri }); },
    storePicture: function () { error('storePicture is not supported', 'storePicture'); },
    createCalendarEvent: function () { error('createCalendarEvent is not supported', 'createCalendarEvent'); }
  };

  // Called by the SDK.
  window.mraidBridge = {
    setCapabilities: function (features) { supported = features; },
    setPlacementType: function (type) { placementType = type; },
    setMetrics: function (metrics) {
      screenSize = { width: metrics.screen.width, height: metrics.screen.height };
      maxSize = { width: metrics.maxSize.width, height: metrics.maxSize.height };
      defaultPosition = metrics.defaultPosition;
      var changed = currentPosition.width !== metrics.currentPosition.width ||
        currentPosition.height !== metrics.currentPosition.height;
      currentPosition = metrics.currentPosition;
      if (changed) fire('sizeChange', [currentPosition.width, currentPosition.height]);
    },
    setViewState: function (newState) {
      var changed = state !== newState;
      state = newState;
      viewable = newState !== 'hidden' && newState !== 'loading';
      if (changed) {
        fire('stateChange', [state]);
        fire('viewableChange', [viewable]);
      }
    },
    setMuted: function (muted) {
      volume = muted ? 0 : 100;
      fire('audioVolumeChange', [volume]);
    },
    notifyReady: function () { fire('ready', []); },
    notifyError: function (message, action) { error(message, action); }
  };

  window.mraid = mraid;
})();
