// Local game script, version 2 (served by the server stand-in).
console.log("main v2");
