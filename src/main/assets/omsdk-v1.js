/* Bundled placeholder for the OM SDK script: ScriptCache serves it until the remote omsdk-v1.js is downloaded.
   No OM SDK is shipped here, so it only declares the namespace the ad scripts look for. */
var OmidSessionClient = OmidSessionClient || {};
